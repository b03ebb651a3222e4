/*
 * Switches between empty, loading and error panels and a content view like EmptyLayout, but the
 * panels come from a single layout resource merged into this view and are found by id. The content
 * view comes from the constructor or from setView. Unlike EmptyLayout, no constructor applies the
 * initial TYPE_LOADING; it only takes effect once a show method or setEmptyType runs
 * changeEmptyType. The refresh image calls the listener and then swaps the error panel for the
 * loading panel without changing mEmptyType.
 */
package com.welsanor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welsanor.R;

public class EmptyLayoutTest extends RelativeLayout {
  public static final int TYPE_EMPTY = 1;
  public static final int TYPE_LOADING = 2;
  public static final int TYPE_ERROR = 3;
  public static final int TYPE_OK = 4;
  public static final int TYPE_GONE = 5;
  /**
   * Several names share one code, for example NETWORK_ERROR and NETWORK_LOADING_ERROR are both 3,
   * and NODATA_ENABLE_CLICK is 1.
   */
  public static final int NETWORK_LOADING = TYPE_LOADING;
  public static final int NETWORK_LOADING_COMPLETE = TYPE_OK;
  public static final int NETWORK_ERROR = TYPE_ERROR;
  public static final int NETWORK_LOADING_ERROR = TYPE_ERROR;
  public static final int NODATA_ENABLE_CLICK = TYPE_EMPTY;
  private int mEmptyType = TYPE_LOADING;

  private Context mContext;
  private View mView;
  private LayoutInflater mInflater;

  RelativeLayout rlt_parent;
  RelativeLayout view_error;
  RelativeLayout view_loading;
  RelativeLayout view_empty;

  public EmptyLayoutTest(Context context, AttributeSet attrs) {
    super(context, attrs);
    mContext = context;
    mInflater =
            (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    init();
  }

  public EmptyLayoutTest(Context context) {
    super(context);
    mContext = context;
    mInflater =
            (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    init();
  }

  public EmptyLayoutTest(Context context, View v) {
    super(context);
    mContext = context;
    mInflater =
            (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    mView = v;

    init();
  }

  /**
   * Inflating with this as the root attaches the layout's children here, so the findViewById calls
   * below search this view. The casts need each id to be a RelativeLayout.
   */
  private void init() {
    mInflater.inflate(R.layout.empty_layout,
            this);

    rlt_parent = (RelativeLayout) findViewById(R.id.rlt_parent);
    view_error = (RelativeLayout) findViewById(R.id.view_error);
    view_loading = (RelativeLayout) findViewById(R.id.view_loading);
    view_empty = (RelativeLayout) findViewById(R.id.view_empty);

    // The refresh image is looked up inside the error panel, so the layout must place reflash_btn
    // there.
    ImageView refreshImageView = (ImageView) view_error.findViewById(R.id.reflash_btn);
    refreshImageView.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (mOnRefreshButtonListener != null) {
          mOnRefreshButtonListener.onRefreshButton();
        }
        view_error.setVisibility(View.GONE);
        view_loading.setVisibility(View.VISIBLE);
      }
    });
  }

  /**
   * The visible states each set all three panels, so the right panel shows even after TYPE_OK or
   * TYPE_GONE, which only hide rlt_parent and the content and leave the panels as they were.
   */
  private void changeEmptyType() {
    switch (mEmptyType) {
      case TYPE_EMPTY:
        if (rlt_parent != null) {
          rlt_parent.setVisibility(View.VISIBLE);
        }
        if (view_empty != null) {
          view_empty.setVisibility(View.VISIBLE);
        }
        if (view_error != null) {
          view_error.setVisibility(View.GONE);
        }
        if (view_loading != null) {
          view_loading.setVisibility(View.GONE);
        }
        if (mView != null) {
          mView.setVisibility(View.GONE);
        }
        break;
      case TYPE_LOADING:
        if (rlt_parent != null) {
          rlt_parent.setVisibility(View.VISIBLE);
        }
        if (view_empty != null) {
          view_empty.setVisibility(View.GONE);
        }
        if (view_error != null) {
          view_error.setVisibility(View.GONE);
        }
        if (view_loading != null) {
          view_loading.setVisibility(View.VISIBLE);
        }
        if (mView != null) {
          mView.setVisibility(View.GONE);
        }
        break;
      case TYPE_ERROR:
        if (rlt_parent != null) {
          rlt_parent.setVisibility(View.VISIBLE);
        }
        if (view_empty != null) {
          view_empty.setVisibility(View.GONE);
        }
        if (view_error != null) {
          view_error.setVisibility(View.VISIBLE);
        }
        if (view_loading != null) {
          view_loading.setVisibility(View.GONE);
        }
        if (mView != null) {
          mView.setVisibility(View.GONE);
        }
        break;
      case TYPE_OK:
        if (rlt_parent != null) {
          rlt_parent.setVisibility(View.GONE);
        }
        if (mView != null) {
          mView.setVisibility(View.VISIBLE);
        }
        break;
      case TYPE_GONE:
        if (rlt_parent != null) {
          rlt_parent.setVisibility(View.GONE);
        }
        if (mView != null) {
          mView.setVisibility(View.GONE);
        }
        break;
      default:
        break;
    }

  }

  EmptyLayoutTestRefreshListener mOnRefreshButtonListener;

  public void setRefreshButtonListener(EmptyLayoutTestRefreshListener onRefreshButtonListener) {
    this.mOnRefreshButtonListener = onRefreshButtonListener;
  }

  public interface EmptyLayoutTestRefreshListener {
    public void onRefreshButton();
  }

  /**
   * Replaces the content view without applying the current state to it; a later show call sets its
   * visibility.
   */
  public void setView(View v) {
    this.mView = v;
  }

  public void setErrorType(int t) {
    setEmptyType(t);
  }

  /** Text for the empty and the error state. */
  public void setErrorMessage(String message) {
    ((TextView) view_empty.findViewById(R.id.tv_empty_message)).setText(message);
    ((TextView) view_error.findViewById(R.id.tv_error_message)).setText(message);
  }

  /**
   * Codes outside 1 to 5 are stored but change no visibility.
   */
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

  public int getEmptyType() {
    return mEmptyType;
  }
}
