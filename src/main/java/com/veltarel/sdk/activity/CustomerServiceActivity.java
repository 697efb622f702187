/*
 * Hosts a help screen that switches among panels by changing their visibility: an FAQ list with
 * search, a question detail panel, a live-service WebView and a complaint WebView, with the title
 * text set for each panel. onCreate reads the stored token once, then builds the panels in order.
 * initView fetches the FAQ list and wires the buttons, initComplaint loads the complaint page, and
 * initServiceView loads the service page and wires the back button. Both pages get the token as a
 * query parameter. File-chooser and storage-permission results are passed on to the complaint
 * WebView.
 */
package com.veltarel.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.xy.reportsdk.utils.LogUtils;
import com.veltarel.sdk.adapter.QuestionAdapter;
import com.veltarel.sdk.model.FaqModels;
import com.veltarel.sdk.util.HttpUtils;
import com.veltarel.sdk.util.ResourceUtils;
import com.veltarel.sdk.util.ResultHandler;
import com.veltarel.sdk.util.SpUtils;
import com.veltarel.sdk.util.WindowUtils;
import com.veltarel.sdk.widget.ProgressWebView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerServiceActivity extends Activity {
    private TextView tvServiceBack;
    private TextView tvCallserviceClose;
    private TextView tvCallserviceTitle;
    private View llCallserciceHelp;
    private View rlCallservice;
    private View llComplaint;
    private Button btCallservice;
    private Button btCallservice2;
    private Button btComplaint;
    private WebView wvCallservice;
    private ProgressWebView wvCenterHelp;
    private String access_token;
    private TextView tvServiceQuestion;
    private TextView tvServiceAnswer;
    private SearchView callserviceSearch;
    private List<FaqModels.Question> questions;
    private FaqModels.Question questionListBean = null;
    private QuestionAdapter adapter;
    private ListView callserviceQue;
    private View llQuestionandanswer;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowUtils.fullScreen(this);
        // requestWindowFeature must run before setContentView, which is why the window is set up
        // before the layout is inflated.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(ResourceUtils.getLayout(this, "xy_usercenter_service"));
        // The token is read only here, so both page URLs use the value stored when the activity
        // was created.
        access_token = SpUtils.getInstance(this).getString("token");
        // The order matters: initServiceView sets a listener on tvServiceBack, which initView
        // assigns, so running it first would throw a NullPointerException.
        initView();
        initComplaint();
        initServiceView();
    }

    private void initComplaint() {
        btCallservice2 = findViewById(ResourceUtils.getId(this,"xy_bt_callservice2"));
        wvCenterHelp = findViewById(ResourceUtils.getId(this,"xy_wv_appeal"));
        String appeal = "https://api.service.example/custom/appeal/shensu.html?access_token=";
        String completeurl = appeal + access_token;
        wvCenterHelp.setWebViewClient(new WebViewClient() {//必须加上这段代码，否则会直接跳出应用到外置浏览器
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL and returning true keeps every navigation inside this WebView,
                // including links to other hosts.
                view.loadUrl(url);
                return true;
            }
        });
        wvCenterHelp.loadUrl(completeurl);

        btCallservice2.setOnClickListener(onComplaintGoToService);
    }

    private void initView() {
        questions = new ArrayList<>();
        // The adapter wraps the same list that the response callback fills later, so
        // notifyDataSetChanged below picks up the new items without a new adapter.
        adapter = new QuestionAdapter(this, questions);
        // The request starts before the list view is found and bound, and only onSuccess is
        // overridden here. The adapter is attached either way and shows nothing until items
        // arrive.
        HttpUtils.get("https://api.service.example/custom/question_list.php", new HttpUtils.HttpCallback() {


            @Override
            public void onSuccess(String result) {
                LogUtils.logInfo(CustomerServiceActivity.this.getClass(),"result："+result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // The response is expected as an object whose question_list array holds
                    // objects with question and answer strings. A missing key or wrong type throws
                    // JSONException and jumps to the catch.
                    JSONArray questionList = jsonObject.getJSONArray("question_list");
                    // 先在本线程解析，再在 UI 线程放进适配器的列表并通知
                    final List<FaqModels.Question> parsed = new ArrayList<>();
                    for (int i = 0; i < questionList.length(); i++) {
                        // The questionListBean field is reused as a scratch variable. After the
                        // loop it points to the last parsed item until a list click replaces it.
                        questionListBean = new FaqModels.Question();
                        JSONObject questionJson = questionList.getJSONObject(i);

                        String question = questionJson.getString("question");
                        String answer = questionJson.getString("answer");
                        // Adding the item before its setters run is fine, because the list holds
                        // the same object reference.
                        parsed.add(questionListBean);
                        questionListBean.setQuestion(question);
                        questionListBean.setAnswer(answer);
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            questions.addAll(parsed);
                            adapter.notifyDataSetChanged();
                        }
                    });

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse error anywhere drops the whole batch. For example, if the third
                    // entry has no answer, the first two are also never shown, because
                    // runOnUiThread is not reached.
                    ResultHandler.fail(null, CustomerServiceActivity.this);
                }
            }
        });
        tvServiceBack = findViewById(ResourceUtils.getId(this,"xy_tv_callservice_back"));
        tvCallserviceClose = findViewById(ResourceUtils.getId(this,"xy_tv_callservice_close"));
        tvCallserviceTitle = findViewById(ResourceUtils.getId(this,"xy_tv_callservice_title"));
        btCallservice = findViewById(ResourceUtils.getId(this,"xy_bt_callservice"));
        btComplaint = findViewById(ResourceUtils.getId(this,"xy_bt_complaint"));
        llCallserciceHelp = findViewById(ResourceUtils.getId(this,"xy_ll_callsercice_help"));
        llComplaint = findViewById(ResourceUtils.getId(this,"xy_ll_complaint"));
        rlCallservice = findViewById(ResourceUtils.getId(this,"xy_rl_callservice"));
        llQuestionandanswer = findViewById(ResourceUtils.getId(this,"ll_questionandanswer"));
        wvCallservice = findViewById(ResourceUtils.getId(this,"xy_wv_callservice"));
        callserviceSearch = findViewById(ResourceUtils.getId(this,"xy_callservice_search"));
        callserviceQue = findViewById(ResourceUtils.getId(this,"xy_callservice_que"));
        // Must run after callserviceSearch is assigned above.
        callserviceSearchView();

        tvCallserviceClose.setOnClickListener(onClose);
        btCallservice.setOnClickListener(onGoToCallService);
        btComplaint.setOnClickListener(onGoToComplaint);
        callserviceQue.setAdapter(adapter);
        callserviceSearch.setOnQueryTextListener(onQueryTextListener);
        // With no submit button, filtering depends only on text changes through
        // onQueryTextListener.
        callserviceSearch.setSubmitButtonEnabled(false);
        callserviceQue.setOnItemClickListener(onItemClickListener);
    }

    /**
     * 修改searchview
     */
    private void callserviceSearchView() {
        if (callserviceSearch != null) {

            //拿到searchview中的mSearchPlate  得到搜索的区域
            try {
                // getDeclaredField searches only the runtime class itself. If that class has no
                // such private field, NoSuchFieldException is caught and the text styling below
                // still runs.
                Field field = callserviceSearch.getClass().getDeclaredField("mSearchPlate");
                field.setAccessible(true);
                View view = (View) field.get(callserviceSearch);
                view.setBackgroundColor(Color.TRANSPARENT);//设置搜索区域背景色颜色
            } catch (Exception e) {
                e.printStackTrace();
            }

            //设置输入的内容的字体大小颜色
            Resources resources = callserviceSearch.getContext().getResources();
            // The fully qualified android:id name with null type and package resolves platform
            // view IDs that live inside the SearchView.
            int id = resources.getIdentifier("android:id/search_src_text", null, null);
            int id_magview = resources.getIdentifier("android:id/search_mag_icon", null, null);

            // These lookups are outside the try block, so the calls below rely on both platform
            // IDs resolving to views.
            TextView textView = callserviceSearch.findViewById(id);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);   //设置搜索文字大小
            textView.setTextColor(Color.BLACK);//设置搜索文字颜色
            textView.setHintTextColor(Color.parseColor("#000000"));   //设置搜索提示颜色

            ImageView searchViewIcon = callserviceSearch.findViewById(id_magview);  //获取到搜索图标
            searchViewIcon.setColorFilter(Color.BLACK); //让输入框前搜索图标与输入的文本颜色一致
        }
    }

    private void initServiceView() {
        // This assigns the same view that initView already found.
        wvCallservice = findViewById(ResourceUtils.getId(this,"xy_wv_callservice"));
        // 支持js脚本
        wvCallservice.getSettings().setJavaScriptEnabled(true);
        wvCallservice.setWebChromeClient(new WebChromeClient());
        String topurl = "https://api.service.example/custom/rgkf.php?access_token=";

        String completeurl = topurl + access_token;
        wvCallservice.setWebViewClient(new WebViewClient() {//必须加上这段代码，否则会直接跳出应用到外置浏览器
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        wvCallservice.loadUrl(completeurl);

        // Depends on tvServiceBack from initView, which is why onCreate calls this method last.
        tvServiceBack.setOnClickListener(onBack);
    }


    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Opening an answer hides the help panel and shows the back button, which onBack uses
            // to return.
            llCallserciceHelp.setVisibility(View.GONE);
            llQuestionandanswer.setVisibility(View.VISIBLE);
            tvServiceBack.setVisibility(View.VISIBLE);


            // The detail views are looked up on every click, not cached in initView.
            tvServiceQuestion = findViewById(ResourceUtils.getId(CustomerServiceActivity.this,"xy_tv_service_question"));
            tvServiceAnswer = findViewById(ResourceUtils.getId(CustomerServiceActivity.this,"xy_tv_service_answer"));

            //通过position获取对应的问题item
            questionListBean = questions.get(position);
            tvServiceQuestion.setText(questionListBean.getQuestion());
            tvServiceAnswer.setText(questionListBean.getAnswer());
        }
    };


    private SearchView.OnQueryTextListener onQueryTextListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String s) {
            // Returning false lets the SearchView run its default submit handling.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String s) {
            // Filter.filter runs asynchronously and publishes its results on the UI thread, so the
            // list updates shortly after each keystroke.
            adapter.getFilter().filter(s);
            return false;
        }
    };

    private View.OnClickListener onClose = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finish();
        }
    };

    private View.OnClickListener onComplaintGoToService = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Switches from the complaint panel straight to the service panel and leaves the title
            // text unchanged.
            llComplaint.setVisibility(View.GONE);
            rlCallservice.setVisibility(View.VISIBLE);
        }
    };

    private View.OnClickListener onGoToComplaint = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            llCallserciceHelp.setVisibility(View.GONE);
            llComplaint.setVisibility(View.VISIBLE);
            tvServiceBack.setVisibility(View.VISIBLE);
            tvCallserviceTitle.setText(ResourceUtils.getString(CustomerServiceActivity.this,"xy_bt_complaint"));
        }
    };

    private View.OnClickListener onGoToCallService = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            llCallserciceHelp.setVisibility(View.GONE);
            rlCallservice.setVisibility(View.VISIBLE);
            tvServiceBack.setVisibility(View.VISIBLE);
            tvCallserviceTitle.setText(ResourceUtils.getString(CustomerServiceActivity.this,"xy_tv_service_title"));
        }
    };

    private View.OnClickListener onBack = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Back resets all three sub-panels at once, whichever one was open, and restores the
            // help title.
            llCallserciceHelp.setVisibility(View.VISIBLE);
            rlCallservice.setVisibility(View.GONE);
            llQuestionandanswer.setVisibility(View.GONE);
            llComplaint.setVisibility(View.GONE);
            tvServiceBack.setVisibility(View.GONE);
            tvCallserviceTitle.setText(ResourceUtils.getString(CustomerServiceActivity.this,"xy_tv_usercenter_help"));

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("TAG", "requestCode=" + requestCode);
        if(resultCode == RESULT_OK) {
            // A camera result passes no URI from data; handleChooserResult gets true and null.
            if(requestCode == ProgressWebView.REQUEST_CAMERA) {
                wvCenterHelp.handleChooserResult(true, null);
            } else if(requestCode == ProgressWebView.REQUEST_GALLERY && data != null) {
                Uri uri = data.getData();
                if(uri != null) {
                    wvCenterHelp.handleChooserResult(false, uri);
                } else {
                    Toast.makeText(this,"获取数据为空",Toast.LENGTH_LONG).show();
                }
            }
        }
        if(requestCode != RESULT_OK) {
            wvCenterHelp.resetChooser();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked. Any other request code also reaches the else
        // branch and shows the toast.
        if(requestCode == ProgressWebView.REQUEST_STORAGE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ) {
            wvCenterHelp.onStoragePermissionGranted();
        } else {
            Toast.makeText(this,"需要存储权限",Toast.LENGTH_SHORT).show();

        }


    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
