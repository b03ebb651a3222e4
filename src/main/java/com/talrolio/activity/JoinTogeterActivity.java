/*
 * Collects a name, phone number, gender and one photo, then sends them to the server as a join
 * request. Choosing a photo opens a chooser activity with request code 55, and its result starts
 * an upload at once; the server's image id from that upload is kept in imagePath. Tapping submit
 * checks the fields, then runs SubmitTask, which stores the server reply in the shared response
 * field. The task listener then reads that field on the main thread to show the result.
 */
package com.talrolio.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import client.Request;
import com.talrolio.R;
import com.talrolio.api.ApiConfig;
import com.talrolio.api.MyssxfApi;
import com.talrolio.data.WebTogetherResponse;
import com.talrolio.task_library.BaseTask;
import com.talrolio.task_library.TaskListener;
import com.talrolio.task_library.TaskParams;
import com.talrolio.task_library.TaskResult;
import com.talrolio.util.AppRunningUtils;
import com.talrolio.util.AppUtils;
import com.talrolio.util.PriceFormatter;
import com.welsanor.widget.Titlebar;
import com.nostra13.universalimageloader.core.ImageLoader;
import http.HttpClientHelper;
import http.HttpException;
import http.RequestCallBack;
import http.ResponseInfo;
import org.json.JSONObject;
import network.RequestParams;
import common.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class JoinTogeterActivity extends BaseActivity implements View.OnClickListener {
    EditText nameInput;
    EditText phoneInput;

    Button submitButton;
    ImageView imageView;
    TextView photoText;
    RadioGroup genderGroup;
    RadioButton girlRadio;
    RadioButton boyRadio;
    ProgressDialog progressDialog;
    SubmitTask submitTask;

    Titlebar titlebar;
    private int imageHeight;
    /**
     * Filled from the chooser's "path" extra; only the first entry is uploaded.
     */
    ArrayList<String> imagePaths = new ArrayList<>();

    /**
     * Written by SubmitTask in the background and read in onPostExecute; it stays null until the
     * first submit returns.
     */
    WebTogetherResponse response;

    String name="";
    /**
     * An empty string means "not set". Submit checks for equals(""), so an unset gender or a
     * missing image blocks the request.
     */
    String gender="";
    String phone="";
    String imagePath="";
    String extraText="";

    @Override
    protected int setLayout() {
        return R.layout.activity_join_together;
    }

    @Override
    protected void findView() {
        imageView=(ImageView)getViewById(R.id.iv_img);
        imageView.setOnClickListener(this);
        photoText=(TextView)getViewById(R.id.tv_text);
        photoText.setOnClickListener(this);
        submitButton=(Button)getViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);
        nameInput=(EditText)getViewById(R.id.et_name);
        phoneInput=(EditText)getViewById(R.id.et_phone);
        genderGroup=(RadioGroup)getViewById(R.id.gendergroup);
        girlRadio=(RadioButton)getViewById(R.id.girl);
        boyRadio=(RadioButton)getViewById(R.id.boy);
        genderGroup.setOnCheckedChangeListener(genderChangeListener);
        titlebar=(Titlebar)getViewById(R.id.titlebar);
        titlebar.setLeftClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Integer math multiplies before dividing, so a 1080-pixel-wide screen gives 1080 * 9 / 20
        // = 486.
        imageHeight = AppUtils.getScreenWidth(this) * 9 / 20;
    }

    private RadioGroup.OnCheckedChangeListener genderChangeListener = new RadioGroup.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId)
        {
            // Boy is sent as "1" and girl as "2"; any other id leaves the previous gender in
            // place.
            switch (checkedId)
            {

                case R.id.boy:
                    gender="1";
                    break;
                case R.id.girl:
                    gender="2";
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        Bundle bundle;
        switch (v.getId()){
            case R.id.iv_img:
                bundle=new Bundle();
                // Both the picture and its caption open the same chooser with these extras and
                // request code 55, which onActivityResult matches.
                bundle.putInt("size",0);
                bundle.putInt("pic_count",1);
                startActivity(JoinTogeterActivity.this, ForumChoosePhotoActivity.class, bundle, 55);
                break;
            case R.id.tv_text:
                bundle=new Bundle();
                bundle.putInt("size",0);
                bundle.putInt("pic_count",1);
                startActivity(JoinTogeterActivity.this, ForumChoosePhotoActivity.class, bundle, 55);
                break;
            // Clicks from the title bar's left view close the form.
            case R.id.tv_main_title_left:
                finish();
                break;
            case R.id.btn_submit:
                // Trimming means a name made only of spaces counts as empty.
                name=nameInput.getText().toString().trim();
                phone=phoneInput.getText().toString().trim();
                // Checks run in order: name, phone, gender, image. The first failure shows its
                // toast and breaks out, so each tap shows at most one message.
                if(name.equals("")){
                    ToastUtil.show(JoinTogeterActivity.this,"请填写名字");
                    break;
                }else if(!AppRunningUtils.isPhoneNumber(phone)){
                    ToastUtil.show(JoinTogeterActivity.this,"请填写正确的手机号");
                    break;
                }else if(gender.equals("")){
                    ToastUtil.show(JoinTogeterActivity.this,"请选择性别");
                    break;
                }else if(imagePath.equals("")){
                    ToastUtil.show(JoinTogeterActivity.this,"请上传图片");
                    break;
                }
                // A tap while the previous task is still running is ignored, which keeps one form
                // from being sent twice.
                if (submitTask != null && submitTask.getStatus() == AsyncTask.Status.RUNNING)
                    return;
                submitTask=new SubmitTask();
                submitTask.setListener(submitCallback);
                submitTask.execute();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 55) {
                // Clearing first makes a new pick replace the old one. An empty list uploads
                // nothing and leaves imagePath at the id from the last upload.
                imagePaths.clear();
                List<String> path = data.getStringArrayListExtra("path");
                if (path.size() > 0) {
                    imagePaths.addAll(path);
                        uploadImage();
                }
            }
        }
    }

    class SubmitTask extends BaseTask
    {
        /**
         * Its result is always OK, so success is judged only by the contents of response.
         */
        private SubmitTask() {}

        @Override
        protected TaskResult doInBackground(TaskParams... params) {
            MyssxfApi api=new MyssxfApi(JoinTogeterActivity.this);
            // Sends the field values as they are when the task runs, not as they were when the tap
            // happened.
            response=api.submitInfo(phone,name,gender,imagePath);
            return TaskResult.OK;
        }
    }

    // Uploads the first chosen picture; the server's image id is sent with the form later.
    private void uploadImage() {
        RequestParams params = new RequestParams();
        // Sent as a multipart file part named "uploadedfile"; any other picked paths are ignored.
        params.addFile("uploadedfile", new File(imagePaths.get(0)));
        HttpClientHelper clientHelper = new HttpClientHelper();
        MyssxfApi api = new MyssxfApi(JoinTogeterActivity.this);
        String[] key = {"action","ver"};
        String action = "post_image";
        // The query carries action=post_image and ver=1.0, signed by the API helper, and is
        // appended to the base URL's /image path.
        String url = ApiConfig.BASE_URL + "/image?" + api.buildSignedQuery(PriceFormatter.toKeys(key),PriceFormatter.toValues(action,"1.0"));
        clientHelper.send(Request.Method.POST,url, params, new RequestCallBack<String>(){
            String result;
            @Override
            public void onSuccess(ResponseInfo<String> stringResponseInfo) {
                result=stringResponseInfo.result;
                // A null or empty body does nothing, so imagePath keeps whatever value it had
                // before.
                if(result!=null&&result.length()>0){
                    try{
                        JSONObject json=new JSONObject(result);
                        // Only ret "0" stores the id; otherwise the server message is shown and
                        // imagePath is cleared.
                        if(json.getString("ret").equals("0")){
                            JSONObject j=json.getJSONObject("data");
                            imagePath=j.getString("image");
                            ImageLoader.getInstance().displayImage(ApiConfig.BASE_URL + j.getString("url"),imageView);
                        }else {
                            imagePath="";
                            ToastUtil.show(JoinTogeterActivity.this,json.getString("msg"));
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        imagePath="";
                        ToastUtil.show(JoinTogeterActivity.this,"图片上传失败");
                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // A failed request also clears imagePath, so the form cannot be submitted with an
                // id from an earlier upload.
                imagePath="";
                ToastUtil.show(JoinTogeterActivity.this,"图片上传失败");
            }
        });
    }

    private TaskListener submitCallback=new TaskListener() {
        @Override
        public void onPreExecute(BaseTask task) {
            // A new dialog is made for each submit and is dismissed in onPostExecute.
            progressDialog=new ProgressDialog(JoinTogeterActivity.this);
            progressDialog.setMessage("正在提交...");
            progressDialog.show();
        }

        @Override
        public void onPostExecute(BaseTask task, TaskResult result) {
            if(progressDialog!=null){
                progressDialog.dismiss();
            }
            // A null response shows nothing. A ret of "0" opens the success screen and finishes
            // this one, so Back does not return to the filled form; any other ret shows the
            // server's message.
            if(response!=null){
                if(response.getRet().equals("0")){
                    ToastUtil.show(JoinTogeterActivity.this, "加入约牌成功");
                    startActivity(JoinTogeterActivity.this, JoinTogeterSuccessActivity.class);
                    finish();
                }else{
                    ToastUtil.show(JoinTogeterActivity.this,response.getMsg());
                }
            }
        }
    };
}
