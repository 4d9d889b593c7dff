/*
 * Shows the user's cards in three tabbed lists and lets the user redeem a code for a new card.
 * Each tab has its own list view, adapter, page counter and loaded flag. change shows one list and
 * triggers its first load. load_all_card requests one page for a tab, and update_list fills that
 * tab's adapter and decides whether load-more stays on. A successful redeem in exchange resets the
 * first tab's counter and calls setDefault, which fetches that tab's first page again.
 */
package com.garlalin.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.adapter.CardPackageAdapter;
import com.garlalin.bean.CardInfo;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.tool.JSONArrayPoxy;
import com.garlalin.tool.JSONObjectProxy;
import com.garlalin.view.xlistview.XListView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CardPackageActivity extends BaseActivity {

    private RadioGroup package_group_tab;
    private RadioButton current_package_tab, overdue_package_tab,
            unused_package_tab;
    private XListView current_package_list, overdue_package_list,
            unused_package_list;
    private CardPackageAdapter current_package_adapter,
            overdue_package_adapter, unused_package_adapter;
    /**
     * A response with at least this many items counts as a full page, and only then is load-more
     * enabled for the next page.
     */
    private final int page_size = 10;
    /**
     * One-based page numbers, one per tab. A load-more increments the number before the request,
     * and a failed request decrements it, but never below 1.
     */
    private int current_package_current_page = 1,
            overdue_package_current_page = 1, unused_package_current_page = 1;

    /**
     * Marks tabs that have already had their first load, so switching back to a tab keeps its data
     * instead of fetching it again.
     */
    private boolean current_package_flag = false, overdue_package_flag = false,
            unused_package_flag = false;
    /**
     * Tab identifiers that select which list, adapter, page counter and request path the shared
     * methods use.
     */
    public static final int CURRENT_PACKAGE = 1;
    public static final int OVERDUE_PACKAGE = 2;
    public static final int UNUSED_PACKAGE = 3;

    private LinearLayout add_card;

    @Override
    protected void setCurrentContentView() {
        setContentView(R.layout.card_package_layout);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setTitleText(R.string.my_card_package);
        setTitleLeftBtn(R.string.back, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });
        initView();
    }

    /**
     * Wires the add-card button, the three tab buttons and the three lists in the same pattern,
     * then shows the default tab.
     */
    private void initView() {
        add_card = (LinearLayout) findViewById(R.id.add_card);
        add_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog();
            }
        });
        package_group_tab = (RadioGroup) findViewById(R.id.package_group_tab);
        // 初始化列表数据
        current_package_adapter = new CardPackageAdapter(this);
        overdue_package_adapter = new CardPackageAdapter(this);
        unused_package_adapter = new CardPackageAdapter(this);
        current_package_tab = (RadioButton) findViewById(R.id.current_package_tab);
        current_package_tab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                change(CURRENT_PACKAGE);

            }
        });
        overdue_package_tab = (RadioButton) findViewById(R.id.overdue_package_tab);
        overdue_package_tab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                change(OVERDUE_PACKAGE);

            }
        });
        unused_package_tab = (RadioButton) findViewById(R.id.unused_package_tab);
        unused_package_tab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                change(UNUSED_PACKAGE);

            }
        });
        current_package_list = (XListView) findViewById(R.id.current_package_list);
        // Pull-to-refresh stays off, and load-more starts off until update_list sees a full page
        // for this list.
        current_package_list.setPullRefreshEnable(false);
        current_package_list.setPullLoadEnable(false);
        current_package_list
                .setXListViewListener(new XListView.IXListViewListener() {

                    @Override
                    public void onRefresh() {

                    }

                    @Override
                    public void onLoadMore() {
                        // The page number is raised first because load_all_card builds the request
                        // path from the counter; onError lowers it again if the request fails.
                        current_package_current_page++;
                        // false hides the progress bar, so paging relies on the list's own
                        // load-more footer.
                        load_all_card(CURRENT_PACKAGE,
                                false);

                    }
                });
        current_package_list.setAdapter(current_package_adapter);
        current_package_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

            }
        });

        overdue_package_list = (XListView) findViewById(R.id.overdue_package_list);
        overdue_package_list.setPullRefreshEnable(false);
        overdue_package_list.setPullLoadEnable(false);
        overdue_package_list
                .setXListViewListener(new XListView.IXListViewListener() {

                    @Override
                    public void onRefresh() {

                    }

                    @Override
                    public void onLoadMore() {
                        overdue_package_current_page++;
                        load_all_card(OVERDUE_PACKAGE,
                                false);

                    }
                });
        overdue_package_list.setAdapter(overdue_package_adapter);
        overdue_package_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

            }
        });

        unused_package_list = (XListView) findViewById(R.id.unused_package_list);
        unused_package_list.setPullRefreshEnable(false);
        unused_package_list.setPullLoadEnable(false);
        unused_package_list
                .setXListViewListener(new XListView.IXListViewListener() {

                    @Override
                    public void onRefresh() {

                    }

                    @Override
                    public void onLoadMore() {
                        unused_package_current_page++;
                        load_all_card(UNUSED_PACKAGE,
                                false);

                    }
                });
        unused_package_list.setAdapter(unused_package_adapter);
        unused_package_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

            }
        });

        // Runs last because it touches all three lists and the radio group, which must already be
        // looked up.
        setDefault();
    }

    /**
     * 显示默认页面
     */
    private void setDefault() {
        current_package_list.setVisibility(View.VISIBLE);
        overdue_package_list.setVisibility(View.GONE);
        unused_package_list.setVisibility(View.GONE);
        // The flag is set so a later click on this tab does not reload it. initData is called
        // directly here, though, so every call to setDefault fetches the first tab again. check
        // only updates the radio selection; the tabs listen for clicks, so it does not go through
        // change.
        current_package_flag = true;
        package_group_tab.check(R.id.current_package_tab);
        initData(CURRENT_PACKAGE);

    }

    /**
     * Maps a tab to its first load with the progress bar shown; an unknown tag does nothing.
     */
    private void initData(int tag) {
        switch (tag) {
            case CURRENT_PACKAGE:
                load_all_card(CURRENT_PACKAGE, true);
                break;
            case OVERDUE_PACKAGE:
                load_all_card(OVERDUE_PACKAGE, true);
                break;
            case UNUSED_PACKAGE:
                load_all_card(UNUSED_PACKAGE, true);
                break;
            default:
                break;
        }
    }

    /**
     * Shows only the chosen list and fetches it only on the first visit. For example, clicking the
     * second tab twice sends one request, and the second click just shows the list it already has.
     */
    private void change(int tag) {
        switch (tag) {
            case CURRENT_PACKAGE:
                current_package_list.setVisibility(View.VISIBLE);
                overdue_package_list.setVisibility(View.GONE);
                unused_package_list.setVisibility(View.GONE);
                if (!current_package_flag) {
                    initData(CURRENT_PACKAGE);
                    current_package_flag = true;
                }
                break;
            case OVERDUE_PACKAGE:
                current_package_list.setVisibility(View.GONE);
                overdue_package_list.setVisibility(View.VISIBLE);
                unused_package_list.setVisibility(View.GONE);
                if (!overdue_package_flag) {
                    initData(OVERDUE_PACKAGE);
                    overdue_package_flag = true;
                }
                break;
            case UNUSED_PACKAGE:
                current_package_list.setVisibility(View.GONE);
                overdue_package_list.setVisibility(View.GONE);
                unused_package_list.setVisibility(View.VISIBLE);
                if (!unused_package_flag) {
                    initData(UNUSED_PACKAGE);
                    unused_package_flag = true;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds the request path from the tab and its current page counter; for example, the first
     * tab on page 3 yields "/myself/cards/1?page=3". The callbacks capture type, so each response
     * updates the tab that asked for it.
     */
    private void load_all_card(final int type, boolean isShow) {
        String fun = null;
        switch (type) {
            case CURRENT_PACKAGE:
                fun = "/myself/cards/1?page=" + current_package_current_page;
                break;
            case OVERDUE_PACKAGE:
                fun = "/myself/cards/2?page=" + overdue_package_current_page;
                break;
            case UNUSED_PACKAGE:
                fun = "/myself/cards/0?page=" + unused_package_current_page;
                break;
            default:
                break;
        }
        // An unknown type leaves fun null, so no request is sent.
        if (fun == null)
            return;
        HttpTask httpTask = new HttpTask(this) {
            @Override
            public void onStart() {
            }

            @Override
            public void onEnd(HttpResult httpResult) {
                // The list stays null when there is no result, when success is non-zero, or when
                // data is not an array. update_list still runs in all of these cases, so the
                // load-more footer is always stopped.
                List<CardInfo> list = null;
                if (httpResult != null && httpResult.getJsonObject() != null) {
                    JSONObjectProxy http_returnJson = httpResult.getJsonObject();
                    int state = http_returnJson.getIntOrNull("success");
                    String message = http_returnJson
                            .getStringOrNull("message");
                    // The code treats success == 0 as a good response; any other value shows the
                    // server's message as a toast and leaves the list null.
                    if (state == 0) {
                        JSONArrayPoxy json = http_returnJson
                                .getJSONArrayOrNull("data");
                        if (json != null) {
                            Gson gson = new Gson();
                            // The anonymous TypeToken subclass keeps the generic element type, so
                            // Gson builds CardInfo objects rather than untyped maps.
                            list = gson.fromJson(
                                    json.toString(),
                                    new TypeToken<List<CardInfo>>() {
                                    }.getType());
                        }
                    } else {
                        // 提示错误信息
                        Toast.makeText(CardPackageActivity.this, message,
                                Toast.LENGTH_SHORT).show();
                    }
                }
                update_list(type, list);

            }

            @Override
            public void onError(HttpError error) {
                // Stops this tab's load-more footer and steps its page counter back, so a retry
                // asks for the same page. Math.max keeps the counter at least 1; for example, a
                // failed first load at page 1 stays at 1.
                if (type == CURRENT_PACKAGE) {
                    current_package_list.stopLoadMore();
                    current_package_current_page = Math.max(1, current_package_current_page - 1);
                } else if (type == OVERDUE_PACKAGE) {
                    overdue_package_list.stopLoadMore();
                    overdue_package_current_page = Math.max(1, overdue_package_current_page - 1);
                } else if (type == UNUSED_PACKAGE) {
                    unused_package_list.stopLoadMore();
                    unused_package_current_page = Math.max(1, unused_package_current_page - 1);
                }
                // Only error code 101 produces a toast; any other error is silent apart from the
                // rollback above.
                if (error != null && error.getErrorCode() == 101) {
                    Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！",
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onProgress(int currentSize, int totalSize) {
            }
        };

        // First loads show the progress bar and load-more requests pass false, as the callers
        // decide.
        httpTask.setShow_progressbar(isShow);

        // The request combines the fixed base address with the path built above and expects a JSON
        // response.
        HttpSetting httpSetting = new HttpSetting();
        httpSetting.setFunctionId(fun);
        httpSetting.setUrl("http://www.service.example/api/v4/");
        httpSetting.setType(ConstHttpProp.TYPE_JSON);
        httpTask.executes(httpSetting);
    }

    /**
     * Stops the footer, then enables load-more only for a full page. For example, 10 items turns
     * it on and 7 items marks the last page and turns it off. A null or empty list leaves the
     * adapter unchanged.
     */
    private void update_list(int type, List<CardInfo> list) {
        switch (type) {
            case CURRENT_PACKAGE:
                current_package_list.stopLoadMore();
                if (list != null && list.size() >= page_size) {
                    current_package_list.setPullLoadEnable(true);
                } else {
                    current_package_list.setPullLoadEnable(false);
                }
                if (list != null && list.size() > 0) {
                    // On page 1 the first tab's data is replaced, so the reload after a redeem
                    // does not duplicate cards; later pages are appended.
                    if (current_package_current_page == 1) {
                        current_package_adapter.setData(list);
                    } else {
                        current_package_adapter.addData(list);
                    }

                }
                break;
            case OVERDUE_PACKAGE:
                overdue_package_list.stopLoadMore();
                if (list != null && list.size() >= page_size) {
                    overdue_package_list.setPullLoadEnable(true);
                } else {
                    overdue_package_list.setPullLoadEnable(false);
                }
                if (list != null && list.size() > 0) {
                    // This tab always appends, whatever the page number.
                    overdue_package_adapter.addData(list);
                }
                break;
            case UNUSED_PACKAGE:
                unused_package_list.stopLoadMore();
                if (list != null && list.size() >= page_size) {
                    unused_package_list.setPullLoadEnable(true);
                } else {
                    unused_package_list.setPullLoadEnable(false);
                }
                if (list != null && list.size() > 0) {
                    // This tab also always appends, whatever the page number.
                    unused_package_adapter.addData(list);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 显示自定义Dialog
     */
    private void showDialog() {
        // The dialog is shown before its window content is replaced, because AlertDialog installs
        // its own content when first shown and would otherwise overwrite the custom layout.
        final AlertDialog dlg = new AlertDialog.Builder(this).create();
        dlg.show();
        Window window = dlg.getWindow();
        window.setContentView(R.layout.dialog_input_layout);
        final EditText content_edit = (EditText) window
                .findViewById(R.id.content_edit);
        Button ok = (Button) window.findViewById(R.id.ok);
        Button cancle = (Button) window.findViewById(R.id.cancle);
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only non-blank input after trimming is sent, but the untrimmed text is what goes
                // to exchange. The dialog closes in both branches.
                if (content_edit.getText().toString() != null
                        && !"".equals(content_edit.getText().toString().trim())) {
                    exchange(content_edit.getText().toString());
                } else {
                    Toast.makeText(
                            CardPackageActivity.this,
                            "请输入兑换码",
                            Toast.LENGTH_SHORT).show();
                }
                dlg.dismiss();
            }
        });
        cancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        // Clearing these flags lets the custom EditText take focus and receive keyboard input, and
        // the soft input mode asks for the keyboard to be shown at once.
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    /**
     * Posts {"code": code} as the JSON body. If put throws, the exception is only printed and the
     * request still goes out without the code.
     */
    private void exchange(String code) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpTask httpTask = new HttpTask(this) {
            @Override
            public void onStart() {
            }

            @Override
            public void onEnd(HttpResult httpResult) {
                if (httpResult != null && httpResult.getJsonObject() != null) {
                    JSONObjectProxy http_returnJson = httpResult.getJsonObject();
                    int state = http_returnJson.getIntOrNull("success");
                    String message = http_returnJson
                            .getStringOrNull("message");
                    if (state == 0) {
                        // The counter is reset before setDefault, so the reload requests page 1
                        // and update_list replaces the first tab's list instead of appending.
                        current_package_current_page = 1;
                        setDefault();
                    } else {
                        // 提示错误信息
                        Toast.makeText(CardPackageActivity.this, message,
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }

            // A failed redeem changes no state; it shows a toast only for error code 101.
            @Override
            public void onError(HttpError error) {
                if (error != null && error.getErrorCode() == 101) {
                    Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！",
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onProgress(int currentSize, int totalSize) {
            }
        };
        HttpSetting httpSetting = new HttpSetting();
        httpSetting.setFunctionId("/myself/cards/");
        httpSetting.setUrl("http://www.service.example/api/v4/");
        httpSetting.setType(ConstHttpProp.TYPE_JSON);
        httpSetting.setJsonParams(json.toString());
        httpSetting.setHttp_type(2);
        httpTask.executes(httpSetting);

    }
}
