/*
 * Lays three inflated state panels (empty, loading, error) over a content view and switches
 * visibility between them and the content by one state code. Constructors without a content view
 * add the panel container as this layout's own child and apply the initial loading state.
 * Constructors given a view add the container to that view's parent, which must already exist, and
 * do not apply a state; they can hide all three panels instead. Every show method stores a code in
 * mEmptyType and calls changeEmptyType. The error panel's refresh image, and both retry texts
 * through it, call the refresh listener and then switch to the loading panel.
 */
package com.welsanor.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrolio.task_library.TaskListener;
import com.welsanor.R;

/**
 * 有数据视图，无数据显示，错误显示的帮助类
 */
public class EmptyLayout extends RelativeLayout {
  /**
   * Set once the container has been added, so the container is never added a second time.
   */
  private boolean mViewsAdded;
  private ViewGroup mEmptyView;
  private ViewGroup mErrorView;
  private ViewGroup mLoadingView;
  /**
   * When false, setDefaultValues hides all three panels after adding them.
   */
  private boolean isShowEmptyLayout;
  RelativeLayout container = null;
  public static final int TYPE_EMPTY = 1;
  public static final int TYPE_LOADING = 2;
  public static final int TYPE_ERROR = 3;
  public static final int TYPE_OK = 4;
  public static final int TYPE_GONE = 5;
  /**
   * These aliases share codes with the TYPE_ constants, so setEmptyType treats both names the same
   * way.
   */
  public static final int NETWORK_ERROR = TYPE_ERROR;
  public static final int NETWORK_NO_DATA = TYPE_EMPTY;
  public static final int HIDE_ALL = TYPE_OK;
  private TextView mEmptyText, mEmptyRetryText, mErrorText, mErrorRetryText;
  /**
   * Starts as loading; only init applies it straight away, while the view-based constructors wait
   * for a show call.
   */
  private int mEmptyType = TYPE_LOADING;

  private Context mContext;
  /**
   * Content view toggled against the panels; it is null for the constructors that take no view,
   * which is why changeEmptyType checks it before each use.
   */
  private View mView;
  private LayoutInflater mInflater;

  public EmptyLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    mContext = context;
    mInflater =
            (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    init();
  }

  public EmptyLayout(Context context) {
    super(context);
    mContext = context;
    mInflater =
            (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    init();
  }

  /**
   * Screen 是否显示EmptyLayout
   */
  public EmptyLayout(Context context, View v, boolean isShowEmptyLayout) {
    super(context);
    mContext = context;
    mInflater =
            (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    mView = v;
    // This is assigned before setDefaultValues, which reads isShowEmptyLayout.
    this.isShowEmptyLayout = isShowEmptyLayout;
    setDefaultValues();
  }

  public EmptyLayout(Context context, View v) {
    super(context);
    mContext = context;
    mInflater =
            (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    mView = v;
    setDefaultValues();
  }

  /**
   * Inflates each panel only while its field is null, so later calls reuse the existing panels.
   * The text views and retry listeners are bound inside the error-panel branch, so they are set
   * only in the call that inflates the error panel.
   */
  private void setView() {
    if (mEmptyView == null)
      mEmptyView =
              (ViewGroup) mInflater
                      .inflate(R.layout.view_empty, null);

    if (mLoadingView == null)
      mLoadingView =
              (ViewGroup) mInflater.inflate(
                      R.layout.view_loading, null);

    if (mErrorView == null) {
      mErrorView =
              (ViewGroup) mInflater.inflate(R.layout.view_error, null);
      if (mErrorView != null) {
        ImageView refreshImageView =
                (ImageView) mErrorView.findViewById(R.id.reflash_btn);
        // The refresh tap calls the listener first and then swaps the panels directly without
        // changing mEmptyType, so getEmptyType still reports TYPE_ERROR afterwards.
        refreshImageView.setOnClickListener(new OnClickListener() {
          @Override
          public void onClick(View v) {
            if (mOnRefreshButtonListener != null) {
              mOnRefreshButtonListener.onRefreshButton();
            }
            mErrorView.setVisibility(View.GONE);
            mLoadingView.setVisibility(View.VISIBLE);
          }
        });
        mErrorText = (TextView) mErrorView.findViewById(R.id.tv_error_message);
        mErrorRetryText = (TextView) mErrorView.findViewById(R.id.tv_error_retry);
        mEmptyText = (TextView) mEmptyView.findViewById(R.id.tv_empty_message);
        mEmptyRetryText = (TextView) mEmptyView.findViewById(R.id.tv_empty_retry);
        // Both retry texts forward to the refresh image's click, so they share its
        // listener-then-loading behaviour.
        OnClickListener retry = new OnClickListener() {
          @Override
          public void onClick(View v) {
            getRefreshButton().performClick();
          }
        };
        mErrorRetryText.setOnClickListener(retry);
        mEmptyRetryText.setOnClickListener(retry);
      }
    }
  }

  /**
   * Adds the container as a sibling of mView inside mView's parent, in the order empty, error,
   * loading; a RelativeLayout draws later children on top.
   */
  private void setDefaultValues() {
    setView();
    if (!mViewsAdded) {
      RelativeLayout.LayoutParams lp =
              new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT,
                      android.view.ViewGroup.LayoutParams.FILL_PARENT);
      lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

      container = new RelativeLayout(mContext);
      container.setLayoutParams(lp);
      if (mEmptyView != null) {
        mEmptyView.setLayoutParams(lp);
        container.addView(mEmptyView);
      }
      if (mErrorView != null) {
        mErrorView.setLayoutParams(lp);
        container.addView(mErrorView);
      }
      if (mLoadingView != null) {
        mLoadingView.setLayoutParams(lp);
        container.addView(mLoadingView);
      }
      mViewsAdded = true;
      // The cast expects mView to be attached to a ViewGroup before this constructor runs.
      ViewGroup parent = (ViewGroup) mView.getParent();
      parent.addView(container);
    }
    // Only the panels are hidden; the container stays visible and mEmptyType is not applied.
    if (!isShowEmptyLayout) {
      mEmptyView.setVisibility(View.GONE);
      mErrorView.setVisibility(View.GONE);
      mLoadingView.setVisibility(View.GONE);
    }
  }


  /**
   * Adds the container to this layout in the order empty, loading, error, then applies the stored
   * state, which is TYPE_LOADING at construction.
   */
  private void init() {
    setView();
    if (!mViewsAdded) {
      RelativeLayout.LayoutParams lp =
              new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT,
                      android.view.ViewGroup.LayoutParams.FILL_PARENT);
      lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

      container = new RelativeLayout(mContext);
      container.setLayoutParams(lp);
      if (mEmptyView != null) {
        mEmptyView.setLayoutParams(lp);
        container.addView(mEmptyView);
      }
      if (mLoadingView != null) {
        mLoadingView.setLayoutParams(lp);
        container.addView(mLoadingView);
      }
      if (mErrorView != null) {
        mErrorView.setLayoutParams(lp);
        container.addView(mErrorView);
      }
      mViewsAdded = true;
      addView(container);
    }
    changeEmptyType();
  }

  /**
   * For the empty, loading and error codes, each case shows the container, makes exactly one panel
   * visible and hides the content. TYPE_OK hides the container and shows the content, and
   * TYPE_GONE hides both. Any other code changes nothing.
   */
  private void changeEmptyType() {
    switch (mEmptyType) {
      case TYPE_EMPTY:
        if (container != null) {
          container.setVisibility(View.VISIBLE);
        }
        if (mEmptyView != null) {
          mEmptyView.setVisibility(View.VISIBLE);
        }
        if (mErrorView != null) {
          mErrorView.setVisibility(View.GONE);
        }
        if (mLoadingView != null) {
          mLoadingView.setVisibility(View.GONE);
        }
        if (mView != null) {
          mView.setVisibility(View.GONE);
        }
        break;
      case TYPE_LOADING:
        if (container != null) {
          container.setVisibility(View.VISIBLE);
        }
        if (mEmptyView != null) {
          mEmptyView.setVisibility(View.GONE);
        }
        if (mErrorView != null) {
          mErrorView.setVisibility(View.GONE);
        }
        if (mLoadingView != null) {
          mLoadingView.setVisibility(View.VISIBLE);
        }
        if (mView != null) {
          mView.setVisibility(View.GONE);
        }
        break;
      case TYPE_ERROR:
        if (container != null) {
          container.setVisibility(View.VISIBLE);
        }
        if (mEmptyView != null) {
          mEmptyView.setVisibility(View.GONE);
        }
        if (mErrorView != null) {
          mErrorView.setVisibility(View.VISIBLE);
        }
        if (mLoadingView != null) {
          mLoadingView.setVisibility(View.GONE);
        }
        if (mView != null) {
          mView.setVisibility(View.GONE);
        }
        break;
      case TYPE_OK:
        if (container != null) {
          container.setVisibility(View.GONE);
        }
        if (mEmptyView != null) {
          mEmptyView.setVisibility(View.GONE);
        }
        if (mErrorView != null) {
          mErrorView.setVisibility(View.GONE);
        }
        if (mLoadingView != null) {
          mLoadingView.setVisibility(View.GONE);
        }
        if (mView != null) {
          mView.setVisibility(View.VISIBLE);
        }
        break;
      case TYPE_GONE:
        // Only the container and the content are hidden here; panel visibilities stay as they were
        // until the next visible state resets them.
        container.setVisibility(View.GONE);
        if (mView != null) {
          mView.setVisibility(View.GONE);
        }
        break;
      default:
        break;
    }

  }

  OnRefreshButtonListener mOnRefreshButtonListener;

  public void setRefreshButtonListener(OnRefreshButtonListener onRefreshButtonListener) {
    this.mOnRefreshButtonListener = onRefreshButtonListener;
  }

  /**
   * Adapts a plain click listener by passing it the refresh image as the clicked view; this
   * replaces any listener set before.
   */
  public void setRefreshButtonListener(final OnClickListener onClickListener) {
    setRefreshButtonListener(new OnRefreshButtonListener() {
      @Override
      public void onRefreshButton() {
        onClickListener.onClick(getRefreshButton());
      }
    });
  }

  /**
   * Looks the button up on each call through the error panel.
   */
  private View getRefreshButton() {
    return mErrorView.findViewById(R.id.reflash_btn);
  }

  public View getErrorView() {
    return mErrorView;
  }

  /**
   * Accepts any int; codes outside 1 to 5 store the value but leave every visibility as it was.
   */
  public void setErrorType(int t) {
    setEmptyType(t);
  }

  public void setEmptyType(int t) {
    mEmptyType = t;
    changeEmptyType();
  }

  public void showEmpty() {
    mEmptyType = TYPE_EMPTY;
    changeEmptyType();
  }

  public void showLoading() {
    mEmptyType = TYPE_LOADING;
    changeEmptyType();
  }

  public void showError() {
    mEmptyType = TYPE_ERROR;
    changeEmptyType();
  }

  public void showView() {
    mEmptyType = TYPE_OK;
    changeEmptyType();
  }

  public void showViewGone() {
    mEmptyType = TYPE_GONE;
    changeEmptyType();
  }

  public void showEmpty(String message) {
    // The text is set before the state switch, so the panel shows the new message when it appears.
    mEmptyText.setText(message);
    showEmpty();
  }

  public void showError(String message) {
    mErrorText.setText(message);
    showError();
  }

  /** Sets the text under the refresh button and shows the error state. */
  public void setErrorRetryMessage(String message) {
    mErrorRetryText.setText(message);
    showError();
  }

  public void setErrorMessage(String message) {
    // Only the text changes; the current state stays.
    mErrorText.setText(message);
  }

  /** Shows the message in the empty state while the content stays visible. */
  public void showMessage(String message) {
    mEmptyText.setText(message);
    container.setVisibility(View.VISIBLE);
    mEmptyView.setVisibility(View.VISIBLE);
    mErrorView.setVisibility(View.GONE);
    mLoadingView.setVisibility(View.GONE);
  }

  public void showNetworkNotConnect() {
    // Shows the error state with a fixed network-not-connected message.
    showError("网络未连接，请检查网络设置");
  }

  /** An empty first page shows the empty state with the button text; a later page keeps the list. */
  public void showEmtpyWithButton(String message, String buttonText, int page) {
    // For example, page 2 only reveals the content and leaves both texts untouched, while page 1
    // or less sets the button text and then the message.
    if (page > 1) {
      showView();
      return;
    }
    mEmptyRetryText.setText(buttonText);
    showEmpty(message);
  }

  /**
   * Follows the same page rule on the error panel: page 2 or higher just reveals the content, and
   * page 1 or less sets the retry text and message and shows the error state.
   */
  public void showErrorWithButton(String message, String buttonText, int page) {
    if (page > 1) {
      showView();
      return;
    }
    mErrorRetryText.setText(buttonText);
    showError(message);
  }

  /**
   * Both showSuccess and dismiss are the same as showView, state code TYPE_OK.
   */
  public void showSuccess() {
    showView();
  }

  public void dismiss() {
    showView();
  }

  /** No status means the request never got an answer; any other status is a failed answer. */
  public void handlerByStatus(String status, Activity activity, TaskListener listener) {
    if (status == null) {
      showNetworkNotConnect();
    } else {
      showError();
    }
  }

  public int getEmptyType() {
    return mEmptyType;
  }

  /**
   * Builds fresh fill-parent params that replace the container's earlier CENTER_IN_PARENT rule.
   * Gravity 0 to 3 maps to LEFT_OF, RIGHT_OF, ABOVE and BELOW mview's id, and any other value adds
   * no position rule.
   */
  public void setGravity(View mview, int gravity) {
    RelativeLayout.LayoutParams lp =
            new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT,
                    android.view.ViewGroup.LayoutParams.FILL_PARENT);

    // gravity 0..3 is passed directly as the relative-layout rule verb
    switch (gravity) {
      case 0:
        lp.addRule(RelativeLayout.LEFT_OF, mview.getId());
        break;
      case 1:
        lp.addRule(RelativeLayout.RIGHT_OF, mview.getId());
        break;
      case 2:
        lp.addRule(RelativeLayout.ABOVE, mview.getId());
        break;
      case 3:
        lp.addRule(RelativeLayout.BELOW, mview.getId());
        break;
      default:
        break;
    }
    container.setLayoutParams(lp);
  }

  /**
   * Callback run by the refresh image before the panels switch to loading.
   */
  public interface OnRefreshButtonListener {
    public void onRefreshButton();
  }
}
