/*
 * Lists the user's purchases in two expandable groups, with a list of items nested inside each
 * group row. init wires the outer adapter to the shared `list` and loads data; pull-to-refresh
 * calls the same request(). request() fetches the "mybuy" array with the stored token and sorts
 * each item by orderType into a "模拟考试" or "资格证" TempBean. It then replaces the contents of `list`
 * and refreshes the adapter. Each outer row flips its own isShow flag when tapped and builds a
 * fresh MyAdapter1 for the items in that group.
 */
package com.mideno.jiaoyu.ui.me.purchased;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mideno.http.RequestCallBack;
import com.mideno.http.RequestUtils;
import com.mideno.jiaoyu.R;
import com.mideno.jiaoyu.base.BaseActivity;
import com.mideno.jiaoyu.base.ContextHandler;
import com.mideno.jiaoyu.bean.MyBuyBean;
import com.mideno.jiaoyu.bean.ParmsBean;
import com.mideno.jiaoyu.ui.exam.ActExamGrades;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import sing.BaseAdapter;
import sing.BaseViewHolder;
import sing.MaterialRefreshLayout;
import sing.MaterialRefreshListener;
import sing.butterknife.BindView;
import sing.util.SharedPreferencesUtil;

/**
 * 已购内容
 */
public class ActPurchased extends BaseActivity {

    @BindView(R.id.no_data)
    LinearLayout noData;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.refresh_layout)
    MaterialRefreshLayout refreshLayout;
    /**
     * The outer adapter holds this same list object, so request() clears and refills it in place
     * rather than creating a new list.
     */
    private List<TempBean> list = new ArrayList<>();
    private MyAdapter adapter;
    @Override
    protected int getViewLayout() {
        return R.layout.base_layout;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        _setTitle("已购内容");
        setStatue(noData, recyclerView);
          // The adapter must exist before request() runs, because onSuccess calls
          // adapter.notifyDataSetChanged().
          adapter = new MyAdapter(this, list, R.layout.row_purchased);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                request();
            }
        });
        request();
        ((TextView)noData.findViewById(R.id.tv_hint)).setText("还没有购买任何学习资料哦");
        noData.findViewById(R.id.tv_ok).setVisibility(View.VISIBLE);
        ((TextView)noData.findViewById(R.id.tv_ok)).setText("立即购买");
        noData.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns RESULT_OK to whichever screen started this one, so it can react to the
                // "立即购买" choice after this screen closes.
                setResult(RESULT_OK);
                ContextHandler.finish();
            }
        });
    }

    private void request() {
        // Falls back to an empty string when no token has been stored.
        String token=(String) SharedPreferencesUtil.get("token","");
        new RequestUtils(this, refreshLayout).tag(TAG).parms(
                        new ParmsBean("token",token)
                )
                .url("https://edu.example/?service=User.GetMybuy").setCallBack(false, new RequestCallBack() {
            @Override
            public void onSuccess(JSONObject object) {

                // When this yields null, such as when the response has no "mybuy" field, nothing
                // below runs and the previous list and empty state stay on screen.
                List<MyBuyBean> myBuyBeans = JSON.parseArray(object.getString("mybuy"), MyBuyBean.class);

                if(myBuyBeans!=null){
                    setHaveData(myBuyBeans.size()>0);
                    // Clearing first stops a refresh from stacking a second pair of groups on top
                    // of the old ones.
                    list.clear();
                    // Both groups are always added, even when empty, and only the first starts
                    // expanded. For example, items of orderType 1, 2, 1 give "模拟考试" two items and
                    // "资格证" one.
                    TempBean bean1 =new TempBean("模拟考试",true);
                    TempBean bean2 =new TempBean("资格证",false);

                    for(int i=0;i<myBuyBeans.size();i++){
                        // Items whose orderType is neither 1 nor 2 are dropped and appear in
                        // neither group.
                        if(myBuyBeans.get(i).orderType==1) {
                            bean1.myBuyList.add(myBuyBeans.get(i));
                        } else if(myBuyBeans.get(i).orderType==2) {
                            bean2.myBuyList.add(myBuyBeans.get(i));
                        }
                    }
                    list.add(bean1);
                    list.add(bean2);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    class MyAdapter extends BaseAdapter<TempBean> {

        public MyAdapter(Context context, List<TempBean> list, int itemRes) {
            super(context, list, itemRes);
        }

        @Override
        protected void bindData(BaseViewHolder holder, TempBean bean, int position) {

            // Tapping the header flips the flag stored in the TempBean and rebinds only this row.
            // Because the flag lives in the bean, the expanded state survives later rebinds.
            holder.setText(R.id.tv, bean.type).setOnChildClickListener(R.id.ll_parent, v -> {

                bean.isShow=!bean.isShow;
                notifyItemChanged(position);
            });

            RecyclerView recyclerView= holder.getView(R.id.recycler_view);

            if(bean.isShow){
                recyclerView.setVisibility(View.VISIBLE);
                holder.setImageResource(R.id.iv_icon,R.mipmap.arrow_up);
            }else{
                recyclerView.setVisibility(View.GONE);
                holder.setImageResource(R.id.iv_icon,R.mipmap.arrow_down);
            }

            // A new nested adapter is built on every bind, even when the group is collapsed and
            // its list is hidden.
            initRecyclerView(recyclerView,bean.myBuyList);
        }
    }
    /**
     * 初始化recycler view
     */
    private void initRecyclerView(RecyclerView newsList ,List<MyBuyBean> myBuyList ) {
        MyAdapter1 adapter = new MyAdapter1(this, myBuyList,R.layout.row_purchased1);
        newsList.setAdapter(adapter);
        newsList.setLayoutManager(new LinearLayoutManager(this));
    }
    class MyAdapter1 extends BaseAdapter<MyBuyBean> {

        public MyAdapter1(Context context, List<MyBuyBean> list, int itemRes) {
            super(context, list, itemRes);
        }

        @Override
        protected void bindData(BaseViewHolder holder, MyBuyBean bean, int position) {

            // Only orderType 1 rows get a click action. orderType 2 rows just show the certificate
            // name.
            if(bean.orderType==1) {
                if(bean.exam!=null) {
                    holder.setText(R.id.tv, bean.exam.getName());
                    holder.setOnItemClickListener(v -> {
                        Bundle bundle = new Bundle();
                        bundle.putString("intent_value_a", bean.exam.name);
                        bundle.putInt("intent_value_b", bean.exam.examid);
                        // "intent_value_c" is set only for etype 1 or 3. For any other etype the
                        // key is left out of the bundle.
                        if(bean.exam.etype== 1)bundle.putInt("intent_value_c",1);
                        else if(bean.exam.etype== 3)bundle.putInt("intent_value_c",3);
                        // The grades screen opens only when the exam has a non-empty name.
                        if (!TextUtils.isEmpty(bean.exam.getName())) {
                            ContextHandler.toActivity(ActExamGrades.class, bundle);
                        }

                    });
                }
            }
            else if(bean.orderType==2) {
                if(bean.cert!=null) {
                    holder.setText(R.id.tv, bean.cert.getName());
                }
            }
        }
    }
    /**
     * Holds one group row: its label, whether its nested list is expanded, and the purchases
     * sorted into it by request().
     */
    class TempBean implements Serializable {

        public String type;
        public boolean isShow;
        public List<MyBuyBean> myBuyList;
        public TempBean(String type,boolean isShow){
            this.type=type;
            this.isShow=isShow;
            myBuyList=new ArrayList<>();
        }

    }
}
