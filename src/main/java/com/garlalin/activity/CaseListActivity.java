/*
 * Shows a paged list of case records and lets the user delete records whose can_delete flag is
 * set. initView sets page 1 and loads it, and each response with success code 0 increments
 * currentPage. onLoadMore requests the next page, while onRefresh and a successful delete reset to
 * page 1 so the adapter contents are replaced. A long press opens a confirmation dialog whose OK
 * button sends the delete request. onActivityResult passes a chosen photo on to CaseUploadActivity
 * and refreshes the list when that upload returns OK.
 */
package com.garlalin.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.adapter.CaseAdapter;
import com.garlalin.bean.CaseInfo;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.tool.JSONArrayPoxy;
import com.garlalin.tool.JSONObjectProxy;
import com.garlalin.view.xlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CaseListActivity extends BaseActivity implements XListView.IXListViewListener {
    /**
     * Request codes handled in onActivityResult: a TO_SELECT_PHOTO result leads to an upload, and
     * an UPLOAD_CASE result leads to a refresh.
     */
    public static final int TO_SELECT_PHOTO = 3;
    public static final int UPLOAD_CASE = 4;
    private XListView case_list;
    private CaseAdapter adapter;
    /**
     * A page with at least this many items keeps load-more enabled; a shorter page disables it.
     */
    private final int page_size=10;
    /**
     * Next page to request. It is set to 1 before a fresh load and incremented after each response
     * with success code 0.
     */
    private int currentPage;
    @Override
    protected void setCurrentContentView() {
        setContentView(R.layout.case_list_layout);
    }
    @Override
    protected void init(Bundle savedInstanceState) {
        setTitleText("病历夹");
        setTitleLeftBtn(R.string.back, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initView();
    }
    private void initView(){
        case_list = (XListView) findViewById(R.id.case_list);
        adapter = new CaseAdapter(getCurrentActivity());
        // Only loading more at the bottom is enabled; pull-down refresh is off, although onRefresh
        // is still called after an upload.
        case_list.setPullRefreshEnable(false);
        case_list.setPullLoadEnable(true);
        case_list.setXListViewListener(this);
        case_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int postion, long id) {
				// The list position is one ahead of the adapter index, so position 1 maps to item
				// 0. The same shifted index is passed on to the dialog and to delete.
				CaseInfo caseInfo=adapter.getItem(postion-1);
				if(caseInfo!=null&&caseInfo.isCan_delete()){
					showDeleteDialog(postion-1);
				}else{
					Toast.makeText(getCurrentActivity(), "当前病历不是您上传的，不能删除", Toast.LENGTH_SHORT).show();

				}
				// Returning true consumes the long press, so it is not also handled as a regular
				// click.
				return true;
			}
		});
        case_list.setAdapter(adapter);
        currentPage=1;
        loadData(true);
    }
    private void showDeleteDialog(final int postion) {
		// The dialog is shown first and its window content is then replaced with the custom
		// layout. The OK handler deletes the item at the captured index.
		final AlertDialog dlg = new AlertDialog.Builder(getCurrentActivity()).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.dialog_layout);
		   TextView title = (TextView)window.findViewById(R.id.title);
	       title.setText("删除确认");
	       TextView content = (TextView)window.findViewById(R.id.content);
	       content.setText("是否删除当前病历？");
	       Button ok = (Button)window.findViewById(R.id.ok);
	       Button cancle = (Button)window.findViewById(R.id.cancle);
	       ok.setOnClickListener(new View.OnClickListener() {
	               @Override
	               public void onClick(View v) {
	            	   delete(postion);
	                   dlg.dismiss();
	               }
	           });

	           cancle.setOnClickListener(new View.OnClickListener() {

	               @Override
	               public void onClick(View v) {
	                   dlg.dismiss();
	               }
	           });
	       // These flag changes let the dialog window take focus and use the input method, and the
	       // keyboard is asked to be visible.
	       window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE 
	                   | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
	       window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		
	}
    @Override
    public void onRefresh() {
        // Resetting to page 1 makes the next response replace the adapter data instead of
        // appending to it.
        currentPage=1;
        loadData(false);
    }
    @Override
    public void onLoadMore() {
        // Requests currentPage, which already points one past the last page loaded.
        loadData(false);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only OK results are handled. For a photo selection, the photo_path extra is passed on as
        // file_path to CaseUploadActivity, whose OK result then triggers onRefresh.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case TO_SELECT_PHOTO:
                    String picPath = data.getStringExtra("photo_path");
                    Intent intent = new Intent(getCurrentActivity(), CaseUploadActivity.class);

                    intent.putExtra("file_path", picPath);
                    startActivityForResult(intent, UPLOAD_CASE);
                    break;
                case UPLOAD_CASE:
                    onRefresh();
                    break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Gives each record its path from the patient id before the records reach the adapter.
     */
    private void generatePath(List<CaseInfo> list){
        if(list!=null&&list.size()>0){
            for(CaseInfo caseInfo:list){
                caseInfo.generatePath(getPatient_id());
            }
        }
    }
    private void loadData(boolean show){
        HttpTask task = new HttpTask(getCurrentActivity()) {
            @Override
            public void onStart() {
            }
            @Override
            public void onProgress(int time, int progress) {
            }
            @Override
            public void onError(HttpError error) {
                // A toast appears only for error code 101 when items are already listed, so a
                // failed first load shows no message.
                case_list.stopLoadMore();
                if(error!=null&&error.getErrorCode()==101)
                if(adapter.getCount()>0)
                    Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！",
                            Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onEnd(HttpResult result) {
                case_list.stopLoadMore();
                case_list.stopRefresh();
                // Stamps the list with the time this response arrived, whatever its outcome.
                SimpleDateFormat sDateFormat = new SimpleDateFormat(
                        "yyyy年MM月dd日 hh:mm:ss");
                String date = sDateFormat.format(new Date());
                case_list.setRefreshTime(date);
                if(result!=null&&result.getJsonObject()!=null){
                    JSONObjectProxy obj=result.getJsonObject();
                    int success=obj.getIntOrNull("success");
                    String message=obj.getStringOrNull("message");
                    if(success==0)
                    {
                        JSONArrayPoxy new_data=obj.getJSONArrayOrNull("data");
                        if(new_data!=null){
                            Gson gson=new Gson();
                            List<CaseInfo> list=gson.fromJson(new_data.toString(), new TypeToken<List<CaseInfo>>(){}.getType());
                            // A full page of 10 or more keeps load-more on, since more may follow;
                            // a page of 7, for example, turns it off.
                            if(list!=null&&list.size()>=page_size){
                                case_list.setPullLoadEnable(true);
                            }else{
                                case_list.setPullLoadEnable(false);
                            }

                            if(list!=null&&list.size()>0){
                                generatePath(list);
                                // Page 1 replaces the adapter contents and later pages append. An
                                // empty page 1 clears the adapter, while an empty later page
                                // leaves it unchanged.
                                if(currentPage==1){
                                	adapter.setData(list);
                                    }else{
                                    adapter.addData(list);
                                }
                            }else if(currentPage==1){
                                adapter.setData(null);
                            }
                        }else{
                            // Without a data array, page 1 is cleared and loading more is turned
                            // off.
                            if(currentPage==1){
                                adapter.setData(null);
                            }
                            case_list.setPullLoadEnable(false);
                        }
                        // The page counter advances on every success-0 response, even an empty
                        // one, so the next load asks for the following page.
                        currentPage++;
                    }else{
                        Toast.makeText(getCurrentActivity(), message,
                                Toast.LENGTH_SHORT).show();
                    }
                }else{
                    // A result without a JSON object turns off load-more.
                    case_list.setPullLoadEnable(false);
                }
            }
        };
        task.setShow_progressbar(show);
        HttpSetting setting=new HttpSetting();
        // The page is sent as a query parameter; for example, the second load requests
        // anamneses?page=2.
        setting.setFunctionId("anamneses?page="+currentPage);
        setting.setUrl("https://api.service.example/api/v4/");
        setting.setType(ConstHttpProp.TYPE_JSON);
        task.executes(setting);
    }
    private void delete(int postion){
    	CaseInfo caseInfo=adapter.getItem(postion);
    	// Only records with a positive id are sent for deletion; otherwise nothing happens.
    	if(caseInfo!=null&&caseInfo.getId()>0){
    		HttpTask task = new HttpTask(getCurrentActivity()) {
                @Override
                public void onStart() {
                }
                @Override
                public void onProgress(int time, int progress) {
                }
                @Override
                public void onError(HttpError error) {
                    if(error!=null&&error.getErrorCode()==101)
                            Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！",
                                    Toast.LENGTH_SHORT).show();
                }
                @Override
                public void onEnd(HttpResult result) {               
                    if(result!=null&&result.getJsonObject()!=null){
                        JSONObjectProxy obj=result.getJsonObject();
                        int success=obj.getIntOrNull("success");
                        String message=obj.getStringOrNull("message");
                        if(success==0)
                        {
                        	// After a successful delete, the list is reloaded from page 1, so the
                        	// removed record drops out and paging restarts.
                        	currentPage=1;
                        	loadData(false);
                        }else{
                            Toast.makeText(getCurrentActivity(), message,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            };
            task.setShow_progressbar(true);
            HttpSetting setting=new HttpSetting();
            setting.setFunctionId("anamneses"+"/"+caseInfo.getId());
            setting.setUrl("https://api.service.example/api/v4/");
            setting.setType(ConstHttpProp.TYPE_JSON);
            // Uses http type 4 with the record id in the path, the same request type used for
            // deleting a blood pressure record.
            setting.setHttp_type(4);
            task.executes(setting);
    	}
    	
    }
}
