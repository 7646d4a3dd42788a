/*
 * Lets the user edit their list of qualification certificates and saves it with the rest of the
 * profile; each row holds a certificate, a province and a sub-level. init prefetches the
 * certificate catalogue into certsList and loads the user, and setUI turns the loaded certificates
 * into rows of list. setView redraws every row from list after each change. The add dialog, the
 * remove button, the level dialog and the province screen each edit list and then call setView. ok
 * checks that every row is complete before submit posts the profile with a cert array.
 */
package com.mideno.jiaoyu.ui.me.info;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.mideno.http.RequestCallBack;
import com.mideno.http.RequestUtils;
import com.mideno.jiaoyu.MyApplication;
import com.mideno.jiaoyu.R;
import com.mideno.jiaoyu.base.BaseActivity;
import com.mideno.jiaoyu.base.ContextHandler;
import com.mideno.jiaoyu.bean.CertsBean;
import com.mideno.jiaoyu.bean.ParmsBean;
import com.mideno.jiaoyu.bean.TempleBean;
import com.mideno.jiaoyu.bean.UserBean;
import com.mideno.jiaoyu.common.AddCertsDialog;
import com.mideno.jiaoyu.common.ChooseEducationDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import sing.butterknife.BindView;
import sing.butterknife.OnClick;
import sing.util.LogUtil;
import sing.util.ToastUtil;

public class ActChangeCert extends BaseActivity {

    /**
     * Tags every request this screen sends.
     */
    private final String TAG = ActChangeCert.class.getSimpleName();
    @BindView(R.id.certificate_parent)
    LinearLayout certificateParent;

    /**
     * Full certificate catalogue from the server; entries whose father_id equals a certificate's
     * id are its sub-levels, offered in the level dialog.
     */
    private List<CertsBean> certsList = new ArrayList<>();
    private UserBean bean;
    /**
     * Rows being edited, drawn by setView and sent by submit. It is bound to the cert1 of the
     * placeholder bean made in init, so replacing bean in getData leaves it in place; setUI
     * appends the loaded rows to it instead.
     */
    private List<UserBean.CertBean> list = new ArrayList<>();

    /**
     * Index of the row whose province is being picked, saved before the place screen opens and
     * read back in onActivityResult.
     */
    int position = 0;

    @Override
    protected void init(Bundle savedInstanceState) {
        _setTitle("修改专业");

        if (bean == null) bean = new UserBean();
        if (bean.cert1 == null) bean.cert1 = new ArrayList<>();
        list = bean.cert1;

        // Prefetches the catalogue without opening the dialog, so the first tap on add can show it
        // at once.
        getSerts(false);
        getData();
    }

    private void getSerts(final boolean isShow) {
        // Only the on-demand fetch passes this activity to RequestUtils; the silent prefetch
        // passes null.
        RequestUtils utils = new RequestUtils(isShow ? this : null, null);
        utils.tag(TAG);
        utils.url("https://edu-api.example/?service=User.GetAllCert");
        utils.setCallBack(false, new RequestCallBack() {
            @Override
            public void onSuccess(JSONObject object) {
                List<CertsBean> list = JSON.parseArray(object.get("certs").toString(), CertsBean.class);
                certsList.clear();
                certsList.addAll(list);
                // A fetch started by the add button opens the dialog as soon as the catalogue
                // arrives.
                if (isShow) {
                    showDialog(certsList);
                }
            }
        });


    }

    private void getData() {
        String uid = MyApplication.getInstance().getUserId_2();
        String token = MyApplication.getInstance().getToken();
        RequestUtils utils = new RequestUtils(this, null);
        utils.tag(TAG);
        utils.url("https://edu-api.example/?service=User.GetUser");
        utils.parms(new ParmsBean("uid", uid));
        utils.parms(new ParmsBean("token", token));
        utils.setCallBack(false, new RequestCallBack() {
            @Override
            public void onSuccess(JSONObject object) {
                String userinfo = object.getString("userinfo");
                bean = JSON.parseObject(userinfo, UserBean.class);
                setUI();
            }

            @Override
            public void onError(VolleyError error) {
                super.onError(error);
                // Without user data there is nothing to edit, so a failed load closes the screen.
                ContextHandler.finish();
            }
        });
    }

    private void setUI() {
        if (bean == null) return;
        if (bean.cert == null) return;

        UserBean.CertSBean cc;
        // Each loaded certificate becomes one row. A family member at level 1 gives the
        // certificate id and name, and any other level gives the sub-level cid and cname. For a
        // family of [level 1 id 3, level 2 id 7] the row gets id 3 and cid 7; if several members
        // share a kind, the last one wins.
        for (int i = 0; i < bean.cert.size(); i++) {
            cc = bean.cert.get(i);
            UserBean.CertBean cb = new UserBean.CertBean();
            cb.pid = cc.pid;
            cb.pname = cc.pname;
            for (int k = 0; k < cc.family.size(); k++) {
                if (cc.family.get(k).level == 1) {
                    cb.id = cc.family.get(k).id;
                    cb.name = cc.family.get(k).name;
                } else {
                    cb.cid = cc.family.get(k).id;
                    cb.cname = cc.family.get(k).name;
                }
            }
            list.add(cb);
        }

        setView();
    }

    @OnClick(R.id.btn_add_certificate)
    public void addCertificate() {
        // An empty catalogue means the prefetch has not finished or has failed, so it is fetched
        // again and the dialog opens when it arrives.
        if (certsList == null || certsList.size() < 1) {
            getSerts(true);
        } else showDialog(certsList);
    }

    private void showDialog(List<CertsBean> list) {
        LogUtil.e(list.toString());
        new AddCertsDialog(this, list, chosen -> {
            int duplicates = 0;
            // Chosen certificates become rows with only id and name. Province and level stay empty
            // until they are set on the row, which ok later requires.
            if (ActChangeCert.this.list.size() == 0) {
                for (int i = 0; i < chosen.size(); i++) {
                    UserBean.CertBean cb = new UserBean.CertBean();
                    cb.id = chosen.get(i).id;
                    cb.name = chosen.get(i).name;
                    ActChangeCert.this.list.add(cb);
                }
            } else {
                // Names are gathered before any new row is added, so only names already present
                // count as duplicates; two chosen entries with the same name are both added.
                List<String> names = new ArrayList<>();
                for (int i = 0; i < ActChangeCert.this.list.size(); i++) {
                    names.add(ActChangeCert.this.list.get(i).name);
                }

                // certificates whose name is already in the list are skipped and counted
                for (int i = 0; i < chosen.size(); i++) {
                    if (names.contains(chosen.get(i).name)) {
                        duplicates++;
                    } else {
                        UserBean.CertBean cb = new UserBean.CertBean();
                        cb.id = chosen.get(i).id;
                        cb.name = chosen.get(i).name;
                        ActChangeCert.this.list.add(cb);
                    }
                }
            }

            if (duplicates > 0) {
                ToastUtil.showShort("已为你去除" + duplicates + "个重复的资格证");
            }

            setView();
        }).show();
    }

    private void setView() {
        // Rows are rebuilt from scratch each time, so the indexes captured below always match the
        // current list.
        certificateParent.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            View view = LayoutInflater.from(this).inflate(R.layout.row_certificate, null);

            TextView tv = view.findViewById(R.id.tv_name);
            tv.setText(list.get(i).name);

            // Copy of the loop index captured by this row's listeners; it shadows the position
            // field.
            int position = i;
            view.findViewById(R.id.tv_reduce).setOnClickListener(v -> {
                // The row is found by identity with the entry at its index and removed. The rows
                // are then redrawn so the later rows get new indexes.
                Iterator<UserBean.CertBean> iterator = list.iterator();
                while (iterator.hasNext()) {
                    if (iterator.next() == list.get(position)) {
                        iterator.remove();
                        setView();
                        break;
                    }
                }
            });

            view.findViewById(R.id.ll_province).setOnClickListener(v -> {
                // Remembers which row the result of request 10001 belongs to.
                ActChangeCert.this.position = position;
                ContextHandler.toActivity(ActChoosePlace.class, 10001);
            });
            TextView tvProvince = view.findViewById(R.id.tv_province);
            tvProvince.setText(list.get(i).pname);

            view.findViewById(R.id.ll_level).setOnClickListener(v -> {
                // Sub-levels come from the catalogue, so without it there is nothing to offer.
                if (certsList == null || certsList.size() < 1) {
                    ToastUtil.showShort("数据丢失");
                    return;
                }

                List<TempleBean> list = new ArrayList<>();
                CertsBean certsBean;
                UserBean.CertBean cerBean = ActChangeCert.this.list.get(position);

                // Offers only catalogue entries whose father_id equals this row's certificate id.
                // The ids become strings for TempleBean and are parsed back to int on selection.
                for (int i1 = 0; i1 < certsList.size(); i1++) {
                    certsBean = certsList.get(i1);
                    if (cerBean.id == certsBean.father_id) {
                        list.add(new TempleBean("" + certsBean.id, certsBean.name));
                    }
                }

                new ChooseEducationDialog(ActChangeCert.this, list, new ChooseEducationDialog.OnSelectEducationListener() {
                    @Override
                    public void getSelectedEdu(TempleBean bean) {
                        ActChangeCert.this.list.get(position).cid = Integer.parseInt(bean.id);
                        ActChangeCert.this.list.get(position).cname = bean.name;
                        setView();
                    }
                }).show();

            });
            TextView tvLevel = view.findViewById(R.id.tv_level);
            tvLevel.setText(list.get(i).cname);

            certificateParent.addView(view);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful place pick for request 10001 that carries data is applied. The chosen
        // TempleBean id is parsed as an int into the row saved in position.
        if (resultCode == RESULT_OK && requestCode == 10001 && data != null) {
            Bundle bundle = data.getExtras();
            TempleBean province = (TempleBean) bundle.getSerializable("intent_value_a");
            list.get(position).pid = Integer.parseInt(province.id);
            list.get(position).pname = province.name;
            setView();
        }
    }

    @OnClick(R.id.btn_ok)
    public void ok() {
        if (bean == null) bean = new UserBean();
        // An empty list skips the check and submits with no cert parameter. Otherwise every row
        // must have both a level name and a province name.
        if (!(list == null || list.size() <= 0)) {
            for (int i = 0; i < list.size(); i++) {
                if (TextUtils.isEmpty(list.get(i).cname) || TextUtils.isEmpty(list.get(i).pname)) {
                    ToastUtil.showShort("请完善资格证信息");
                    return;
                }
            }
        }

        submit();
    }

    private void submit() {
        if (bean == null) return;
        String uid = MyApplication.getInstance().getUserId_2();
        String token = MyApplication.getInstance().getToken();
        RequestUtils utils = new RequestUtils(this, null);
        utils.tag(TAG);
        utils.url("https://edu-api.example/?service=User.EditUser");
        utils.parms(new ParmsBean("uid", uid));
        utils.parms(new ParmsBean("token", token));
        utils.parms(new ParmsBean("avatar", bean.avatar));
        utils.parms(new ParmsBean("nickname", bean.nickname));
        utils.parms(new ParmsBean("gender", bean.gender));
        utils.parms(new ParmsBean("age", bean.age));
        utils.parms(new ParmsBean("pid", bean.pid));
        utils.parms(new ParmsBean("schoolid", bean.schoolid));
        utils.parms(new ParmsBean("mid", bean.mid));
        // Each row is sent as an object with its province id and sub-level id; the certificate id
        // itself is not included.
        if (!(list == null || list.size() <= 0)) {
            JSONArray array = new JSONArray();
            for (int i = 0; i < list.size(); i++) {
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("pid", list.get(i).pid);
                    obj.put("cid", list.get(i).cid);
                    array.add(obj);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            utils.parms(new ParmsBean("cert", array));
        }
        utils.setCallBack(false, new RequestCallBack() {
            @Override
            public void onSuccess(JSONObject object) {
                ToastUtil.showShort("修改成功");
                // On success the app-wide user is replaced by bean and the caller receives
                // RESULT_OK.
                MyApplication.getInstance().setUserBean(bean);
                ActChangeCert.this.setResult(RESULT_OK);
                ContextHandler.finish();
            }
        });

    }


    @Override
    protected int getViewLayout() {
        return R.layout.act_change_cert;
    }

}
