/*
 * Lays out a grid of picked photos plus an "add" tile, uploads the photos one at a time and keeps
 * the image ids the server returns. selectImagePaths orders the tiles, photoMap holds each tile
 * view by path, uploadQueue lists paths still to send, and imgId maps sent paths to ids.
 * createPhotoLayout rebuilds the tile views, and refreshPhotoLayout places them into three rows.
 * setSelectImageResult starts the queue; xUpLoad sends uploadingPath and on success moves to
 * uploadNextImage.
 */
package com.talrolio.widget;

import common.DialogUtil;
import common.ImageOptions;
import common.Logger;
import common.ScreenUtil;
import network.RequestParams;
import network.UploadRequest;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrolio.R;
import com.talrolio.activity.ForumChoosePhotoActivity;
import com.talrolio.data.UploadCommanImageResponse;
import com.talrolio.util.AppUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UploadLayout extends LinearLayout{
	private String TAG = getClass().getSimpleName();
	private LinearLayout topRow;
	private LinearLayout middleRow;
	private LinearLayout bottomRow;
	private int mItemSize;	
	/**
	 * cancelWarn becomes true when an upload run starts and false once a delete leaves no ids.
	 * releaseWarn becomes true with it and false when the queue drains.
	 */
	private boolean cancelWarn = false;
	private boolean releaseWarn = false;
	/**
	 * True from the start of xUpLoad until a response arrives. setSelectImageResult starts a new
	 * run only while this is false.
	 */
	private boolean uploading = false;
		
		/**
		 * Maps each finished path to its server image id. Its size is compared with the photo
		 * count to detect failed uploads.
		 */
		Map<String,String> imgId;
		 Map<String,PhotoItemView> photoMap;
		 /**
		  * Holds the tiles in order. The literal "add" stands for the add tile, which is kept only
		  * while fewer than maxSize photos are chosen.
		  */
		 ArrayList<String> selectImagePaths;
		 ArrayList<String> uploadQueue;

		Dialog dialog;
		
		/*record the uploading image*/
		String uploadingPath;		
	  public enum DialogMethod{Del,Cancel,Confirm};
	           
		int oldSize = 0;
		int maxSize = 4;
		private int lineCount = 4;
		
		Context context;
       DialogReactListener dialogReactListener;
       View.OnClickListener uploadSuccessClickListener = new View.OnClickListener() {
       @Override
public void onClick(View v) {
	// Only the add tile carries the img_add id, so uploaded tiles that share this listener do
	// nothing. The add tile opens the picker with request code 55, maxSize and the photo count
	// minus the add tile; context must be an Activity for the cast to work.
	switch(v.getId()){					
	case R.id.img_add:
		Intent intent = new Intent(context, ForumChoosePhotoActivity.class);
		intent.putExtra("pic_count", maxSize);
		intent.putExtra("size", selectImagePaths.size() - 1);
		((Activity) context).startActivityForResult(intent, 55);
		break;
	}
}
	};
View.OnClickListener uploadFailClickListener = new View.OnClickListener() {		
	@Override
public void onClick(View v) {
	// This listener is attached to the reload text after a failed upload, so only the tv_reload
	// case fires from there. It retries whatever uploadingPath holds at that moment.
	switch(v.getId()){					
	case R.id.layout_add_photo:
		break;
	case R.id.img_photo:
		showDialog("", "重新选择这张照片？", DialogMethod.Del);		
		break;				
	case R.id.tv_reload:
		xUpLoad();
		break;
 }
}
};
	public	UploadLayout(Context context) {
		super(context);
		this.context = context;
		initView(context);
		initData();
	}
	/**
	 * 
	 * @param context with activity
	 * @param lineCount photos in each line
	 * @param maxPic max count of photos
	 */
	public UploadLayout(Context context, int lineCount, int maxPic) {
		super(context);
		this.context = context;
		// maxPic is clamped to 1..9 and lineCount to 3..4. For example, (context, 5, 12) becomes
		// four tiles per row and nine photos.
		if(maxPic > 9){
			maxPic = 9;
		}else if (maxPic < 1){
			maxPic = 1;
		}
		if(lineCount < 3){
			lineCount = 3;
		}else if (lineCount > 4){
			lineCount = 4;
		}
		
		this.maxSize = maxPic;
		this.lineCount = lineCount;
		initView(context);
		initData();
	}
	private void initView(Context context) {	
		LayoutInflater.from(context).inflate(R.layout.comman_upload_layout, this);
		topRow = (LinearLayout) findViewById(R.id.ll1_comman_comment);
		middleRow = (LinearLayout) findViewById(R.id.ll2_comman_comment);
		bottomRow = (LinearLayout) findViewById(R.id.ll3_comman_comment);	
	}	
	private void initData() {		
		 // The tile side is 7/23 of the screen width for three per row and 5/22 for four. On a
		 // 1080-pixel screen that is 328 or 245 pixels.
		 if(lineCount == 3){
			 mItemSize = ScreenUtil.getScreenWidth()* 7 / 23; 			 
		 }else{
			 mItemSize = ScreenUtil.getScreenWidth()* 5 / 22; 
		 }
		    
	     photoMap = new HashMap<String, PhotoItemView>();
	     uploadQueue = new ArrayList<String>();
	     imgId = new HashMap<String, String>();
	     selectImagePaths = new ArrayList<String>();
	     selectImagePaths.add("add");
	     createPhotoLayout();
		refreshPhotoLayout();
	}
	private void createPhotoLayout() {
		// For example, with maxSize 4, four photos plus "add" make five entries, so "add" is
		// dropped. With three photos and no "add", it is appended.
		if(selectImagePaths.size() > maxSize && selectImagePaths.contains("add")){
			selectImagePaths.remove("add");
		}
		if(selectImagePaths.size() < maxSize && !selectImagePaths.contains("add")){
			selectImagePaths.add("add");
		}	
		// Every tile view is created anew. Paths already in imgId get no reload text and leave
		// uploadQueue; the other paths show their image from a file URI.
		photoMap.clear();
		for(int i = 0; i < selectImagePaths.size(); i++){
	        String path = selectImagePaths.get(i);
	        PhotoItemView photoItemView = initPhotoLayout();
	        photoMap.put(path, photoItemView);
			if(path.equals("add")){
				photoItemView.image.setImageResource(R.drawable.add_photo);
				photoItemView.reloadText.setVisibility(View.GONE);
				photoItemView.setId(R.id.img_add);
				photoItemView.setOnClickListener(uploadSuccessClickListener);
			}else{
				String str = Uri.fromFile(new File(path)).toString();	
			   str = Uri.decode(str);
			   ImageLoader.getInstance().displayImage(str, photoItemView.image, ImageOptions.getOptions());
			}	

			if(imgId.containsKey(path)){
				photoItemView.reloadText.setVisibility(View.GONE);
				photoItemView.setOnClickListener(uploadSuccessClickListener);
				if(uploadQueue.contains(path)){
					uploadQueue.remove(path);
					}
				}	
		}
	}
	
	private void refreshPhotoLayout() {
		topRow.removeAllViews();
		middleRow.removeAllViews();
		bottomRow.removeAllViews();
		
		Set<Map.Entry<String,PhotoItemView>> set = photoMap.entrySet();
		// Places tiles by list index: indexes below lineCount go to the top row, the next
		// lineCount go to the middle row, and the rest go to the bottom. With lineCount 3, index 5
		// lands in the middle row and index 6 in the bottom row. The getParent check places a view
		// only once.
		for(int i =0; i < selectImagePaths.size(); i++){
			for(Map.Entry<String, PhotoItemView> m : set){
				if(m.getKey().equals(selectImagePaths.get(i)) && m.getValue().getParent() == null){
					if(i < lineCount){
						topRow.addView(m.getValue());					
					}else if(i >= lineCount && i < lineCount*2){
						middleRow.addView(m.getValue());
					}else{
						bottomRow.addView(m.getValue());
					}
				}				
			}
		}		
	}
	/**
	 * 
	 * @param title passed to the confirm action
	 * @param mContent dialog message
	 * @param type action taken on confirm
	 */
	 public void showDialog(final String title,String mContent,final DialogMethod type){
		    dialog = new Dialog(context);        
		    LayoutInflater inflater = LayoutInflater.from(context);
		    View pictureView = inflater.inflate(R.layout.dialog_exit, null);
		    dialog = DialogUtil.createDialog(context, pictureView, dialog);
		    TextView tv = (TextView) pictureView.findViewById(R.id.text);
		    tv.setText(mContent);
		    Button cancleButton = (Button) pictureView
		            .findViewById(R.id.cancle_bth);
		    Button sureButton = (Button) pictureView.findViewById(R.id.sure_bth);
		    sureButton.setTextColor(getResources().getColor(R.color.title_color));
		    cancleButton.setOnClickListener(new View.OnClickListener() {		      
		        @Override
		        public void onClick(View v) {
		            dialog.dismiss();		             
		        }
		    });

		    sureButton.setOnClickListener(new View.OnClickListener() {
		        @Override
		        public void onClick(View v) {
		        	// For Del, title carries the path to remove. Cancel and Confirm call
		        	// dialogReactListener directly, so it must be set before those dialogs are
		        	// confirmed.
		        	switch(type){
		        	case Del:
		        		deleteImageByPosition(title);
		        		break;
		        	case Cancel:
		        		dialogReactListener.onImageUploadFailed(uploadingPath);			        		
		        		break;
		        	case Confirm:
		        		dialogReactListener.onDialogConfirm();
		        		break;
		        	 default:
		        		 break;
		        	}		                	        	
		            dialog.dismiss();		             
		        }
		    });
	 }
	 /**
	  * Removes the photo from every structure that tracks it. The listener is told only if the
	  * photo had an id. The add tile comes back when there is room, and then the rows are redrawn.
	  */
	 final void deleteImageByPosition(String path) {
		deleteID(path);
		selectImagePaths.remove(path);
		photoMap.remove(path);
		
		if(imgId.size() == 0){
			cancelWarn = false;
		}
		if(uploadQueue.contains(path)){
			uploadQueue.remove(path);
		}
        if(selectImagePaths.size() < maxSize && !selectImagePaths.contains("add")){
        	selectImagePaths.add("add");
        	
        	addPhotoLayout(selectImagePaths.size()-1);
        }
		refreshPhotoLayout();	
	}
	private void deleteID(String path) {
		if(imgId.containsKey(path)){
			if(dialogReactListener != null){
			dialogReactListener.onImageDeleted(path);
			}
			imgId.remove(path);
		}	
	}
	
	private void addPhotoLayout(int position) {
		PhotoItemView photoItemView = initPhotoLayout();
		photoItemView.image.setImageResource(R.drawable.add_photo);
		photoItemView.reloadText.setVisibility(View.GONE);
		photoItemView.setId(R.id.img_add);
		photoItemView.setOnClickListener(uploadSuccessClickListener);
		photoMap.put("add", photoItemView);
	}

	/**
	 * Each tile is an mItemSize square with a left margin of 2/25 of that size, which is 26 pixels
	 * for a 328-pixel tile.
	 */
	private  PhotoItemView initPhotoLayout() {
		PhotoItemView photoItemView = new PhotoItemView(context);
		ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(mItemSize, mItemSize);
		params.setMargins(mItemSize * 2 / 25, 0, 0, 0);
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(params);
		photoItemView.setLayoutParams(params2);
		return photoItemView;
	}
	class PhotoItemView extends RelativeLayout{
		public ImageView image;
		public TextView reloadText;
		public PhotoItemView(Context context) {
			super(context);
			LayoutInflater.from(context).inflate(R.layout.item_add_photo, this);
			image = (ImageView) findViewById(R.id.img_photo);	
			reloadText = (TextView) findViewById(R.id.tv_reload);
		}
	}
	
	public void setSelectImageResult(List<String> picPath){
	    // With new paths, the tiles are rebuilt and each path that is neither uploaded nor queued
	    // is queued, in list order. With no paths, only the add tile is restored if there is room.
	    // Either way, a non-empty queue starts a run when no upload is in progress.
	    if(picPath.size() > 0){
		selectImagePaths.addAll(picPath);
		createPhotoLayout();
		refreshPhotoLayout();
		for(String path : selectImagePaths){
			if(!"add".equals(path) ){
				if(!imgId.containsKey(path) && !uploadQueue.contains(path)){
					uploadQueue.add(path);
				}
			}
		}
		}else{
			if(!selectImagePaths.contains("add") && selectImagePaths.size() < maxSize){
				selectImagePaths.add("add");
			}		
			refreshPhotoLayout();
		}
		
		if(uploadQueue.size() > 0 && !uploading){
			uploadingPath = uploadQueue.get(0);
			xUpLoad();
			releaseWarn = true;
			cancelWarn = true;
		}
	}	
	final void xUpLoad(){
		RequestParams param = new RequestParams();
		param.put("action", "common_upload_image");
		param.put("user_id", AppUtils.getUserId(context));
		UploadRequest request = new UploadRequest("image"
				, uploadingPath, param, UploadCommanImageResponse.class);
		final PhotoItemView photoItemView = photoMap.get(uploadingPath);
		Logger.d(TAG, "uploadingPath === " + uploadingPath);
		request.setListener(new JsonResponseListener<UploadCommanImageResponse>() {

			@Override
			public void onJsonStart(Map<String, String> header) {				
				Logger.d(TAG, "onJsonStart");
				photoItemView.reloadText.setText("上传中...");
				photoItemView.reloadText.setVisibility(View.VISIBLE);
			}

			@Override
			public void onJsonSuccess(UploadCommanImageResponse t) {				
				Logger.d(TAG, "onJsonSuccess");
				uploading = false;
				// A true isMcurrentAPI result is treated as a failure, and the tile shows a retry
				// text. Otherwise the id is stored, the path leaves the queue and the next photo
				// starts.
				if(AppUtils.isMcurrentAPI(t, context)){
					photoItemView.reloadText.setText("加载失败");
					photoItemView.reloadText.setVisibility(View.VISIBLE);
					photoItemView.reloadText.setOnClickListener(uploadFailClickListener);
				}else{
					photoItemView.reloadText.setVisibility(View.GONE);
					photoItemView.setOnClickListener(uploadSuccessClickListener);
					imgId.put(uploadingPath, t.getImage_id());
					uploadQueue.remove(uploadingPath);
					uploadNextImage();
				}
			}

			@Override
			public void onJsonFailed(String errorMsg) {
				Logger.d(TAG, "onJsonFailed");
				uploading = false;
				photoItemView.reloadText.setText("加载失败");
				photoItemView.reloadText.setVisibility(View.VISIBLE);
				photoItemView.reloadText.setOnClickListener(uploadFailClickListener);
			}
		});
		// uploading is set before start, so a selection that arrives during the request does not
		// begin a second run.
		uploading = true;
		request.start();
	}
	
	final void uploadNextImage() {
		if(uploadQueue.size() > 0){
			uploadingPath = uploadQueue.get(0);
			xUpLoad();
		}else{
			releaseWarn = false;
		}		
	}
	
	public boolean needCancelWarn(){
		return cancelWarn;
	}
	
	public boolean needReleaseWarn(){
		return releaseWarn;
	}
	/**
	 * 
	 * @return  true to popup uploadDialog
	 */
	public boolean haveUploadFailImage() {
		// The check counts photos, leaving out the add tile, against the stored ids. For example,
		// three photos with two ids returns true and shows the confirm dialog.
		boolean haveFailImage = false;
		if(selectImagePaths.contains("add")){
			if(selectImagePaths.size()-1 != imgId.size()){
				haveFailImage = true;
			}
		}else if(selectImagePaths.size() != imgId.size()){
			haveFailImage = true;
		}
		if(haveFailImage){
			showDialog("", "部分图片上传失败，确认发送？", DialogMethod.Confirm);
		}
		return haveFailImage;
	}
	
	public ArrayList<String> getSelectImagePaths(){
		return selectImagePaths;
	}
	
	public String getSuccessImageIds(){
		String idString = "";
		if(imgId.size() > 0){
			// Ids are joined with commas in HashMap iteration order, which need not match tile
			// order, and the trailing comma is dropped. With no ids, the result is an empty
			// string.
			StringBuilder sb = new StringBuilder("");
			Set<Map.Entry<String, String>> s = imgId.entrySet();
			for(Map.Entry<String, String> entry : s){	
				sb.append(entry.getValue()).append(",");
			}
			Logger.d(getClass().getSimpleName(), "sb = " + sb.toString());
			idString = sb.subSequence(0, sb.length()-1).toString();	
			Logger.d(getClass().getSimpleName(), "idString = " + idString);
		}
		return idString;		
	}

	public DialogReactListener getDialogReactListener() {
		return dialogReactListener;
	}

	public void setDialogReactListener(DialogReactListener dialogReactListener) {
		this.dialogReactListener = dialogReactListener;
	}
	 public interface DialogReactListener{
		 abstract void onImageUploadFailed(String uploadFailPath);
		 abstract void onDialogConfirm();
		 abstract void onImageDeleted(String deletePath);
	 }
	  
	
	
	/**
	 * Saves the tile size, the paths, the queue and the current path. imgId is not stored in the
	 * bundle; setImgId can supply it separately.
	 */
	public void saveActivtyInstance(Bundle outState) {
		outState.putInt("mItemSize", mItemSize);;
		outState.putStringArrayList("selectImagePaths", selectImagePaths);
		outState.putStringArrayList("uploadQueue", uploadQueue);
		outState.putString("uploadingPath", uploadingPath);
	}
	  
	public void setInstanceData(Bundle savedInstanceState) {
		selectImagePaths = savedInstanceState.getStringArrayList("selectImagePaths");
		mItemSize = savedInstanceState.getInt("mItemSize");
		uploadQueue = savedInstanceState.getStringArrayList("uploadQueue");
		uploadingPath = savedInstanceState.getString("uploadingPath");
	}
	
	public Map<String, String> getImgId() {
		return imgId;
	}
	  
	public void setImgId(Map<String, String> imgId) {
		this.imgId = imgId;
	}
}
