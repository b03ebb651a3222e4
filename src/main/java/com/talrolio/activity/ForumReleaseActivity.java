/*
 * Composes a forum post of text and up to nine images and publishes it to the coterie given in the
 * intent. Images are uploaded as soon as they are picked, one at a time. uploadQueue holds
 * positions in imagePaths, uploadingPosition names the one in flight, and each answer goes from
 * UploadRequestListener through onUploadComplete or onUploadError and the handler, which records
 * the server id in uploadedFiles and starts the next queued position. Publishing sends the text
 * and the comma-joined ids. Leaving without publishing asks the server to delete every id still
 * held.
 */
package com.talrolio.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talrolio.R;
import com.talrolio.api.ApiConfig;
import com.talrolio.api.MyssxfApi;
import com.talrolio.data.AddPostResponse;
import com.talrolio.data.UploadedFileModel;
import com.talrolio.task_library.BaseTask;
import com.talrolio.task_library.TaskListener;
import com.talrolio.task_library.TaskParams;
import com.talrolio.task_library.TaskResult;
import com.talrolio.util.AppUtils;
import com.talrolio.util.EventTracker;
import com.talrolio.util.PriceFormatter;
import com.welsanor.widget.Titlebar;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ForumReleaseActivity extends BaseActivity implements View.OnClickListener, imaging.UploadCallbacks.UploadListener {

    private Titlebar titlebar;
    private EditText contentEdit;
    private LinearLayout photoRowFirst;
    private LinearLayout photoRowSecond;
    private LinearLayout photoRowThird;

    /**
     * Base of the counter: countText shows this minus the current text length, e.g. 12 typed
     * characters show "128"; the value is not clamped at zero.
     */
    int maxLength = 140;
    TextView countText;
    MyssxfApi api;

    /**
     * Width and height of a photo tile in pixels, 5/22 of the screen width; e.g. 1080 px gives
     * 245, plus a left margin of 245*2/25 = 19, so four tiles take 1056 px of a row.
     */
    private int itemSize;

    /**
     * Parallel to imagePaths: view i shows entry i, so the click listeners turn a tapped view back
     * into a position with indexOf.
     */
    List<PhotoItemView> photoViews;

    /**
     * Set by typing, picking or retrying; when set, cancel and back ask for confirmation before
     * closing.
     */
    private boolean hasEdits;
    Dialog cancelEditDialog;
    Dialog photoDeleteDialog;
    Dialog sendConfirmDialog;
    Dialog progressDialog;

    private String coterieId;

    /**
     * Local file paths of picked images plus at most one "add" sentinel for the picker tile. The
     * tile sits just before the last batch of picks, or at the end after a delete, and is dropped
     * once nine images are held.
     */
    ArrayList<String> imagePaths;

    /**
     * Positions in imagePaths still to upload; the head is normally the position in flight, and
     * removeEntry keeps the entries pointing at the same images when an earlier entry is removed.
     */
    ArrayList<Integer> uploadQueue;
    /**
     * Position whose upload answer the handler is waiting for; each success or error is attributed
     * to this position.
     */
    int uploadingPosition;

    /**
     * Path and server id of every image the server accepted; the ids go with the post and are
     * deleted in onDestroy if the screen closes without publishing.
     */
    ArrayList<UploadedFileModel> uploadedFiles;

    /**
     * True while an upload chain runs; sending then asks for confirmation, and onActivityResult
     * starts a new chain only while it is false.
     */
    boolean uploading;

    /**
     * Kept so that a second tap on send from onClick does not start another publish while this one
     * is running.
     */
    PublishWithImagesTask publishTask;

    /**
     * Written by whichever publish task ran last and read in uploadCallback for the server's
     * message.
     */
    AddPostResponse addPostResponse;

    @Override
    protected int setLayout() {
        return R.layout.activity_forum_release;
    }

    @Override
    protected void findView() {
        titlebar = (Titlebar) getViewById(R.id.titlebar);
        contentEdit = (EditText) getViewById(R.id.edt_content);
        countText = (TextView) getViewById(R.id.tv_count);
        photoRowFirst = (LinearLayout) getViewById(R.id.llt1);
        photoRowSecond = (LinearLayout) getViewById(R.id.llt2);
        photoRowThird = (LinearLayout) getViewById(R.id.llt3);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

        // May be null; uploadImage then sends the text "null", since null + "" gives that string.
        coterieId = getIntent().getStringExtra("coterie_id");

        // Overwritten below on restore, so tiles keep the size saved with them.
        itemSize = AppUtils.getScreenWidth(this) * 5 / 22;

        // The left title view cancels and the right one sends, as handled in onClick.
        titlebar.tv_main_title_left.setOnClickListener(this);
        titlebar.tv_main_title_right.setOnClickListener(this);

        photoViews = new ArrayList<PhotoItemView>();

        uploadQueue = new ArrayList<>();

        uploadedFiles = new ArrayList<>();

        // On restore, the tile size, the pending upload queue and the uploaded images are taken
        // from the bundle rather than recomputed.
        if (savedInstanceState == null) {
            imagePaths = new ArrayList<>();
            // A fresh draft holds only the picker tile.
            imagePaths.add("add");
        } else {
            imagePaths = savedInstanceState.getStringArrayList("images");
            itemSize = savedInstanceState.getInt("mItemSize");
            uploadQueue = savedInstanceState.getIntegerArrayList("uploadQueue");
            uploadingPosition = savedInstanceState.getInt("uploadingPostion");
            // Tiles whose path appears here are treated as uploaded by setImages.
            uploadedFiles = savedInstanceState.getParcelableArrayList("idList");
        }

        contentEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
                // Any change, including deletion, marks the draft as edited.
                hasEdits = true;

                countText.setText((maxLength - contentEdit.getText().toString().length()) + "");
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {

            }
        });

        contentEdit.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                // Stops the parent from taking the gesture so the text box can scroll its own
                // content; the parent may intercept again after ACTION_UP. Returning false leaves
                // normal handling to the EditText.
                v.getParent().requestDisallowInterceptTouchEvent(true);

                if ((motionEvent.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                }

                return false;
            }
        });

        hasEdits = false;

        uploading = false;

        // Tops up the "add" tile and builds the tiles; on restore it also marks uploaded tiles and
        // drops their positions from the queue.
        setImages(null);

        // Tiles must be laid into the rows after setImages has rebuilt photoViews.
        refreshPhotoViews();

        // A restored queue starts again from its head: the upload in flight when the screen was
        // recreated answers the old screen.
        if (uploadQueue.size() > 0) {
            uploading = true;
            // The chain resumes with the head; the handler takes the rest in order.
            uploadingPosition = uploadQueue.get(0);
            uploadImage();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == titlebar.tv_main_title_left) {

            // Cancel closes at once on an untouched draft; otherwise showCancelDialog confirms
            // first.
            EventTracker.onEvent(this, "forum_create_post_click_cancel");

            if (hasEdits) {
                showCancelDialog();
            } else {
                finish();
            }

        } else if (v == titlebar.tv_main_title_right) {
            // Only uploaded images count, so an empty text box with picked but failed images is
            // still refused.
            if (contentEdit.getText().toString().trim().length() == 0 && uploadedFiles.size() == 0) {
                Toast.makeText(ForumReleaseActivity.this, "不能发送空帖子喔~", Toast.LENGTH_SHORT).show();
            } else {
            	
            	EventTracker.onEvent(this, "forum_create_post_click_send");
            	
                // While uploads run, sending needs confirmation and only the ids uploaded so far
                // go with the post.
                if (uploading) {
                    showSendConfirmDialog("图片没全部上传完毕，确认发送？");
                } else {
                    // True when fewer images are uploaded than held, not counting the tile; e.g.
                    // ["add", a, b, c] with two uploaded gives 3 != 2, so confirmation is asked.
                    boolean checkImage;
                    if (imagePaths.contains("add")) {
                        if (imagePaths.size() - 1 == uploadedFiles.size()) {
                            checkImage = false;
                        } else {
                            checkImage = true;
                        }
                    } else {
                        if (imagePaths.size() == uploadedFiles.size()) {
                            checkImage = false;
                        } else {
                            checkImage = true;
                        }
                    }
                    if (checkImage) {
                        showSendConfirmDialog("部分图片上传失败，确认发送？");
                    } else if (imagePaths.size() == 0) {
                        PublishPostTask task = new PublishPostTask();
                        task.setListener(uploadCallback);
                        task.execute();
                    } else if (publishTask == null || publishTask.getStatus() != AsyncTask.Status.RUNNING) {
                        publishTask = new PublishWithImagesTask();
                        publishTask.setListener(uploadCallback);
                        publishTask.execute();
                    }
                }
            }
        }
    }

    /**
     * Passing null keeps the current paths and only tops up the "add" tile. In both cases the
     * "add" tile is added only below nine entries and dropped once nine images are held, and the
     * tile views are rebuilt.
     */
    private void setImages(List<String> list) {
        if (list != null) {
            imagePaths.clear();
            imagePaths.addAll(list);
            if (imagePaths.size() < 9 && !imagePaths.contains("add")) {
                imagePaths.add("add");
            }
        } else {
            if (imagePaths.size() < 9 && !imagePaths.contains("add")) {
                imagePaths.add("add");
            }
        }
        // Size 10 means nine images plus the tile; removeEntry drops the tile and shifts the
        // queued and in-flight positions that followed it.
        if (imagePaths.size() > 9) {
            removeEntry(imagePaths.indexOf("add"));
        }

        // Tiles are rebuilt from scratch on every call, so the views in photoViews change identity
        // and must be laid out again by refreshPhotoViews.
        photoViews.clear();

        for (int i = 0; i < imagePaths.size(); i++) {
            // At most nine tiles are built, which after the trim above keeps photoViews the same
            // length as imagePaths.
            if (i < 9) {
                PhotoItemView item = new PhotoItemView(this);
                ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(itemSize, itemSize);
                params.setMargins(itemSize * 2 / 25, 0, 0, 0);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(params);
                item.setLayoutParams(layoutParams);
                photoViews.add(item);

                // Only the "add" tile and uploaded images get photoClickListener, so a tap on an
                // image still uploading or failed does nothing.
                if (imagePaths.get(i).equals("add")) {
                    item.photoImage.setImageResource(R.drawable.add_photo);
                    item.reloadText.setVisibility(View.GONE);
                    item.setOnClickListener(photoClickListener);
                } else {
                    Uri uri = Uri.fromFile(new File(imagePaths.get(i)));
                    // The file Uri is decoded back to a plain string before ImageLoader gets it,
                    // so characters that fromFile encodes appear as they are in the path.
                    String s = Uri.decode(uri.toString());
                    ImageLoader.getInstance().displayImage(s, item.photoImage, common.ImageOptions.getPhotoOptions());
                }

                // An uploaded image needs no retry label, can be tapped for deletion and must
                // leave the queue so it is not sent twice.
                for (int j = 0; j < uploadedFiles.size(); j++) {
                    if (uploadedFiles.get(j).getPath().equals(imagePaths.get(i))) {
                        item.reloadText.setVisibility(View.GONE);

                        item.setOnClickListener(photoClickListener);
                        if (uploadQueue.contains(i)) {
                            for (int k = 0; k < uploadQueue.size(); k++) {
                                if (uploadQueue.get(k) == i) {
                                    uploadQueue.remove(k);
                                }
                            }
                        }
                    }
                }

            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // 55 is the request code used by photoClickListener when opening the picker.
            if (requestCode == 55) {

                // Number of real images before picking; the "add" tile sits before the new ones,
                // so they start at oldSize + 1, or at oldSize once nine images dropped the tile.
                int oldSize = data.getIntExtra("oldSize", 0);

                // Paths the picker returned, appended after the current entries.
                List<String> newImages = data.getStringArrayListExtra("path");

                if (newImages.size() > 0) {
                    imagePaths.addAll(newImages);

                    // Runs before the new positions are counted, because dropping the tile at nine
                    // images shifts every later position down by one.
                    setImages(null);

                    refreshPhotoViews();

                    // Taken before the new positions are added: a chain already running picks them
                    // up from the handler, so a new one starts only when nothing was queued.
                    boolean emptyQueue = uploadQueue.size() == 0;

                    // E.g. two images held and three picked: ["add", a, b, c, d, e] queues 3, 4
                    // and 5; with seven held and two picked the tile is dropped and the loop
                    // starts at 7.
                    for (int i = imagePaths.contains("add") ? oldSize + 1 : oldSize; i < imagePaths.size(); i++) {
                        if (!imagePaths.get(i).equals("add")) {
                            uploadQueue.add(i);
                        }
                    }

                    if (emptyQueue) {
                        uploadingPosition = uploadQueue.get(0);
                        uploadImage();
                    }

                    if (uploadQueue.size() > 0) {
                        hasEdits = true;
                        uploading = true;
                    }
                } else {
                    // Nothing picked: the tile is put back if it is missing and fewer than nine
                    // entries are held.
                    if (!imagePaths.contains("add") && imagePaths.size() < 9) {
                        imagePaths.add("add");
                    }

                    refreshPhotoViews();
                }

                // Queue every picked image that is neither uploaded nor queued yet
                for (int i = 0; i < imagePaths.size(); i++) {
                    // The tile is never uploaded.
                    if (!imagePaths.get(i).equals("add")) {
                        boolean hasFile = false;
                        for (int j = 0; j < uploadedFiles.size(); j++) {
                            if (uploadedFiles.get(j).getPath().equals(imagePaths.get(i))) {
                                hasFile = true;
                                break;
                            }
                        }
                        if (hasFile) {
                            continue;
                        }

                        // A position already waiting is not queued twice.
                        boolean hasInQueue = false;
                        for (int j = 0; j < uploadQueue.size(); j++) {
                            if (uploadQueue.get(j) == i) {
                                hasInQueue = true;
                                break;
                            }
                        }
                        if (!hasInQueue) {
                            uploadQueue.add(i);

                        }
                    }
                }

                // Queued with no upload running (a failed image, when nothing new was picked), they
                // start the chain; later picks would otherwise only queue behind them.
                if (!uploading && uploadQueue.size() > 0) {
                    uploading = true;
                    uploadingPosition = uploadQueue.get(0);
                    uploadImage();
                }

            }
        }
    }

    /**
     * Lays the tiles in rows of four: positions 0 to 3, 4 to 7, then 8; with at most nine tiles
     * the third row holds one.
     */
    final void refreshPhotoViews() {
        photoRowFirst.removeAllViews();
        photoRowSecond.removeAllViews();
        photoRowThird.removeAllViews();

        for (int i = 0; i < photoViews.size(); i++) {
            if (i < 4) {
                photoRowFirst.addView(photoViews.get(i));
            } else if (i < 8) {
                photoRowSecond.addView(photoViews.get(i));
            } else {
                photoRowThird.addView(photoViews.get(i));
            }
        }
    }

    /**
     * Asks the server to delete the image uploaded from this path and forgets its id, so it is
     * neither sent with the post nor deleted again in onDestroy; only the first match is handled.
     */
    private void removePhoto(String path) {
        for (int i = 0; i < uploadedFiles.size(); i++) {
            if (uploadedFiles.get(i).getPath().equals(path)) {
                deletePosts(uploadedFiles.get(i).getId());
                uploadedFiles.remove(i);
                break;
            }
        }
    }

    /**
     * Removes the entry at position and moves the queued and in-flight upload positions after it
     * down by one, so they keep naming the same images.
     */
    private void removeEntry(int position) {
        // Removes by index, as position is an int.
        imagePaths.remove(position);
        for (int i = 0; i < uploadQueue.size(); i++) {
            // E.g. queue [3, 5] after removing position 4 becomes [3, 4].
            if (uploadQueue.get(i) > position) {
                uploadQueue.set(i, uploadQueue.get(i) - 1);
            }
        }
        if (uploadingPosition > position) {
            uploadingPosition--;
        }
    }

    /**
     * Confirms and deletes the image at position, which was captured when the tile was tapped.
     */
    private void showDeletePhotoDialog(final int position) {
        // A dialog already showing is handed to createDialog again; otherwise a new one is made.
        if (photoDeleteDialog == null || !photoDeleteDialog.isShowing()) {
            photoDeleteDialog = new Dialog(this);
        }

        View view = getLayoutInflater().inflate(R.layout.dialog_exit, null);
        photoDeleteDialog = common.DialogUtil.createDialog(this, view, photoDeleteDialog);
        TextView text = (TextView) view.findViewById(R.id.text);
        text.setText("确认删除该照片？");
        Button cancelButton = (Button) view.findViewById(R.id.cancle_bth);
        Button surebth = (Button) view.findViewById(R.id.sure_bth);
        surebth.setTextColor(getResources().getColor(R.color.title_color));
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                photoDeleteDialog.dismiss();
            }
        });
        surebth.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                photoDeleteDialog.dismiss();

                // The path must be read before removeEntry shifts the list; setImages then
                // restores the "add" tile and rebuilds the tiles, and refreshPhotoViews lays them
                // out.
                removePhoto(imagePaths.get(position));
                removeEntry(position);
                setImages(null);
                refreshPhotoViews();
            }

        });
    }

    /**
     * Confirms discarding the draft; closing leads to onDestroy, which deletes the uploaded
     * images.
     */
    private void showCancelDialog() {
        if (cancelEditDialog == null || !cancelEditDialog.isShowing()) {
            cancelEditDialog = new Dialog(this);
        }
        View view = getLayoutInflater().inflate(R.layout.dialog_exit, null);
        cancelEditDialog = common.DialogUtil.createDialog(this, view, cancelEditDialog);
        TextView text = (TextView) view.findViewById(R.id.text);
        text.setText("取消将废弃已编辑内容，确认取消？");
        Button cancelButton = (Button) view.findViewById(R.id.cancle_bth);
        Button surebth = (Button) view.findViewById(R.id.sure_bth);
        surebth.setTextColor(getResources().getColor(R.color.title_color));
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cancelEditDialog.dismiss();
            }
        });
        surebth.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cancelEditDialog.dismiss();
                finish();
            }

        });
    }

    /**
     * Confirms sending despite running or failed uploads; only ids in uploadedFiles at that moment
     * are sent.
     */
    private void showSendConfirmDialog(String str) {
        sendConfirmDialog = new Dialog(ForumReleaseActivity.this);

        View view = getLayoutInflater().inflate(R.layout.dialog_exit, null);
        sendConfirmDialog = common.DialogUtil.createDialog(this, view, sendConfirmDialog);
        TextView text = (TextView) view.findViewById(R.id.text);
        text.setText(str);
        Button cancelButton = (Button) view.findViewById(R.id.cancle_bth);
        Button surebth = (Button) view.findViewById(R.id.sure_bth);
        surebth.setTextColor(getResources().getColor(R.color.title_color));
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendConfirmDialog.dismiss();
            }
        });
        surebth.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendConfirmDialog.dismiss();

                // Same choice of task as in onClick, but without the check for a publish already
                // running.
                if (imagePaths.size() == 0) {
                    PublishPostTask task = new PublishPostTask();
                    task.setListener(uploadCallback);
                    task.execute();
                } else {
                    publishTask = new PublishWithImagesTask();
                    publishTask.setListener(uploadCallback);
                    publishTask.execute();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Same rule as the cancel button.
        if (hasEdits) {
            showCancelDialog();
        } else {
            finish();
        }
    }

    View.OnClickListener photoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // -1 when the view is not among the current tiles, e.g. a view dropped by a rebuild.
            int position = photoViews.indexOf(v);
            if (position < 0) {
                return;
            }
            if (imagePaths.get(position).equals("add")) {
                Intent intent = new Intent(ForumReleaseActivity.this, ForumChoosePhotoActivity.class);
                // Limit of 9 in all; the picker allows 9 minus the images already held.
                intent.putExtra("pic_count", 9);
                // Real image count before picking, echoed back as "oldSize"; new images are queued
                // from the index after it.
                intent.putExtra("size", imagePaths.size() - 1);

                // The answer comes back in onActivityResult under the same code.
                startActivityForResult(intent, 55);
            } else {
                showDeletePhotoDialog(position);
            }
        }
    };

    View.OnClickListener reloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tile is found as the parent of the retry label.
            int position = photoViews.indexOf(v.getParent());
            if (position < 0) {
                return;
            }
            hasEdits = true;
            uploading = true;
            // The failed position is uploaded directly, without going through the queue.
            uploadingPosition = position;
            // Hides the label until the handler shows it again on another error.
            v.setVisibility(View.GONE);

            uploadImage();
        }
    };

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        // Each key must match the one read in initData, spelling included.
        outState.putInt("mItemSize", itemSize);

        outState.putStringArrayList("images", imagePaths);

        outState.putIntegerArrayList("uploadQueue", uploadQueue);

        outState.putInt("uploadingPostion", uploadingPosition);

        outState.putParcelableArrayList("idList", uploadedFiles);

    }

    /**
     * Builds one tile for position and appends it to photoViews, without the upload-state handling
     * that setImages applies.
     */
    final void addPhotoView(int position) {
        PhotoItemView item = new PhotoItemView(this);
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(itemSize, itemSize);
        params.setMargins(itemSize * 2 / 25, 0, 0, 0);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(params);
        item.setLayoutParams(layoutParams);
        photoViews.add(item);

        if (imagePaths.get(position).equals("add")) {
            item.photoImage.setImageResource(R.drawable.add_photo);
            item.reloadText.setVisibility(View.GONE);
            item.setOnClickListener(photoClickListener);
        } else {
            Uri uri = Uri.fromFile(new File(imagePaths.get(position)));
            String s = Uri.decode(uri.toString());
            ImageLoader.getInstance().displayImage(s, item.photoImage, common.ImageOptions.getPhotoOptions());
        }
    }

    /**
     * Message codes shared by the upload callbacks and UploadHandler.
     */
    private final int uploadSuccessWhat = 5, uploadErrorWhat = 6;

    /**
     * The handler is created with the activity on the main thread, so upload results are handled
     * there, one message at a time.
     */
    private Handler handler = new UploadHandler();


    /**
     * The error is passed on as a message so the list and view changes happen in the handler.
     */
    @Override
    public void onUploadError(int code, String response) {
        Message m = new Message();
        m.what = uploadErrorWhat;
        m.arg1 = code;
        m.obj = response;
        handler.sendMessage(m);
    }

    @Override
    public void onUploadComplete(int id) {
        Message m = new Message();
        m.what = uploadSuccessWhat;
        m.arg1 = id;
        handler.sendMessage(m);
    }

    /**
     * Recorded only; UploadRequestListener always passes 0.
     */
    int uploadProgress = 0;

    @Override
    public void onUploadStart(int progress) {
        uploadProgress = progress;
    }

    /**
     * Both publish tasks report OK only when the server took the post, so only then does the
     * screen close; otherwise the server's message is shown and the draft stays.
     */
    TaskListener uploadCallback = new TaskListener() {
        @Override
        public void onProgressUpdate(BaseTask task, Object... values) {

        }

        @Override
        public void onPostExecute(BaseTask task, TaskResult taskResult) {
            if (taskResult == TaskResult.OK) {
                // The images now belong to the post, so closing must not delete them.
                uploadedFiles.clear();
                // 10002 is the result code the caller receives after a successful post.
                setResult(10002);
                ForumReleaseActivity.this.finish();
            } else {
                // Shows the message of the response the failing task stored.
                Toast.makeText(ForumReleaseActivity.this, addPostResponse.getMsg(), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onCancelled(BaseTask task) {

        }
    };

    /**
     * Publishes the text with the ids in uploadedFiles.
     */
    class PublishWithImagesTask extends BaseTask {

        @Override
        protected TaskResult doInBackground(TaskParams... params) {

            StringBuffer sb = new StringBuffer();

            // Joins ids with commas, e.g. 11, 12 and 13 give "11,12,13"; no ids give "".
            for (int i = 0; i < uploadedFiles.size(); i++) {
                if (i == 0) {
                    sb.append(uploadedFiles.get(i).getId());
                } else {
                    sb.append("," + uploadedFiles.get(i).getId());
                }
            }

            MyssxfApi api = new MyssxfApi(ForumReleaseActivity.this);
            addPostResponse = api.addPostWithAttach(coterieId, AppUtils.getUserId(ForumReleaseActivity.this), "", contentEdit.getText().toString(), sb.toString());

            // Only status "0000" counts as success.
            return "0000".equals(addPostResponse.getStatus()) ? TaskResult.OK : TaskResult.ERROR;
        }
    }

    /**
     * Publishes the text alone, with the same success rule.
     */
    class PublishPostTask extends BaseTask {

        private PublishPostTask() {
        }

        @Override
        protected TaskResult doInBackground(TaskParams... params) {
            MyssxfApi api = new MyssxfApi(ForumReleaseActivity.this);
            addPostResponse = api.addPost(coterieId, AppUtils.getUserId(ForumReleaseActivity.this), "", contentEdit.getText().toString());

            return "0000".equals(addPostResponse.getStatus()) ? TaskResult.OK : TaskResult.ERROR;

        }
    }

    private class UploadHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // A screen destroyed by recreation leaves its queue (and the very lists it saved) to
            // the new one, which uploads the head again.
            if (isDestroyed()) {
                return;
            }
            switch (msg.what) {
                case uploadSuccessWhat:
                    // Pairs the answered id with the path at uploadingPosition, which is why that
                    // position must still name the same image.
                    UploadedFileModel model = new UploadedFileModel();
                    model.setPath(imagePaths.get(uploadingPosition));
                    model.setId(String.valueOf(msg.arg1));
                    uploadedFiles.add(model);

                    // Clears the retry label and makes the tile tappable for deletion.
                    photoViews.get(uploadingPosition).reloadText.setVisibility(View.GONE);
                    photoViews.get(uploadingPosition).setOnClickListener(photoClickListener);

                    // Pops the head and uploads the next position; the chain ends with uploading
                    // set to false when the queue is empty.
                    if (uploadQueue.size() > 0) {
                        uploadQueue.remove(0);

                        if (uploadQueue.size() > 0) {
                            uploadingPosition = uploadQueue.get(0);
                            uploadImage();
                        } else {
                            uploading = false;
                        }
                    }

                    break;
                case uploadErrorWhat:
                    // The failed tile shows its retry label; the position leaves the queue so the
                    // chain goes on with the next image.
                    uploading = false;

                    PhotoItemView failedItem = photoViews.get(uploadingPosition);
                    failedItem.reloadText.setVisibility(View.VISIBLE);
                    failedItem.reloadText.setOnClickListener(reloadClickListener);

                    if (uploadQueue.size() > 0) {
                        uploadQueue.remove(0);

                        if (uploadQueue.size() > 0) {
                            uploading = true;

                            uploadingPosition = uploadQueue.get(0);
                            uploadImage();
                        } else {
                            uploading = false;
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Posts the file at uploadingPosition as "uploadedfile" to HOST + "/image?" plus the query
     * built by buildSignedQuery from the four key and value pairs; the answer goes to
     * UploadRequestListener.
     */
    final void uploadImage() {

        network.RequestParams params = new network.RequestParams();

        params.put("uploadedfile", new File(imagePaths.get(uploadingPosition)));

        http.HttpClientHelper clientHelper = new http.HttpClientHelper();

        api = new MyssxfApi(this);
        String[] keys = new String[]{"action", "ver", "user_id", "coterie_id"};
        String[] values = new String[]{"post_image", "1.0", AppUtils.getUserId(ForumReleaseActivity.this), coterieId + ""};

        String imageUrl = new StringBuilder(String.valueOf(ApiConfig.HOST))
                .append("/image?")
                .append(api.buildSignedQuery(PriceFormatter.buildKeys(keys), PriceFormatter.buildValues(values)))
                .toString();

        clientHelper.request(httprequest.HttpRequest.HttpMethod.POST, imageUrl, params, new UploadRequestListener(this));
    }

    /**
     * One tile: the image view plus the retry label, both inflated into the tile itself.
     */
    class PhotoItemView extends RelativeLayout {
        public PhotoItemView(Context context) {
            super(context);

            getLayoutInflater().inflate(R.layout.item_add_photo, this);
            photoImage = (ImageView) findViewById(R.id.img_photo);
            reloadText = (TextView) findViewById(R.id.tv_reload);
        }

        public ImageView photoImage;

        public TextView reloadText;
    }


    /**
     * ids is one id or a comma-separated list; the server call runs in a DeleteImagesTask.
     */
    private void deletePosts(String ids) {
        DeleteImagesTask task = new DeleteImagesTask();
        task.setIds(ids);
        task.execute();
    }

    /**
     * Runs when the screen is left without publishing. It requests deletion of every image
     * uploaded so far, unless the screen is only being recreated and carries them on.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Builds "11,12," and drops the last comma, giving "11,12".
        String s = "";

        for (int i = 0; i < uploadedFiles.size(); i++) {
            s += uploadedFiles.get(i).getId() + ",";
        }

        if (!s.equals("") && !isChangingConfigurations()) {
            try {
                deletePosts(s.substring(0, s.length() - 1));
            } catch (Exception e) {

            }
        }
    }

    /**
     * Always reports OK, whatever the server answered.
     */
    private class DeleteImagesTask extends BaseTask {
        String ids;

        public void setIds(String ids) {
            this.ids = ids;
        }

        @Override
        protected TaskResult doInBackground(TaskParams... taskParamses) {
            new MyssxfApi(ForumReleaseActivity.this).deleteImage(AppUtils.getUserId(ForumReleaseActivity.this), ids);

            return TaskResult.OK;
        }
    }

    /**
     * Hands the upload answer to the activity's UploadListener methods; the server id is in data.id.
     */
    static class UploadRequestListener extends http.RequestCallBack<String> {
        private final ForumReleaseActivity activity;

        UploadRequestListener(ForumReleaseActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onStart() {
            // Progress is always reported as 0.
            activity.onUploadStart(0);
        }

        @Override
        public void onSuccess(http.ResponseInfo<String> responseInfo) {
            try {
                org.json.JSONObject json = new org.json.JSONObject(responseInfo.result);
                // A missing code reads as -1 and counts as an error, with the server's msg as
                // text.
                if (json.optInt("code", -1) != 0) {
                    activity.onUploadError(responseInfo.statusCode, json.optString("msg"));
                } else {
                    // A body without data.id throws JSONException and is reported as an error
                    // carrying the raw body.
                    activity.onUploadComplete(json.getJSONObject("data").getInt("id"));
                }
            } catch (org.json.JSONException e) {
                activity.onUploadError(responseInfo.statusCode, responseInfo.result);
            }
        }

        @Override
        public void onFailure(http.HttpException error, String msg) {
            // Network-level failures report the exception code and message.
            activity.onUploadError(error.getExceptionCode(), msg);
        }
    }
}
