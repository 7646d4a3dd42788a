/*
 * Edit screen for the signed-in user's profile: it loads the profile from the server, lets the
 * user change avatar, name, gender, age, exam choices and a list of certificates, then posts
 * everything back. init clears the photo files and starts two requests, one for the certificate
 * catalogue into certsList and one for the profile, which setUI copies into the views and the
 * selection fields. The education, province, school and major pickers must be filled in that
 * order, and a new province or school clears the choices that depend on it. On submit, ok checks
 * the form; a local avatar is compressed and handed to qiNiuUtil, whose callback calls submit,
 * while any other avatar goes straight to submit.
 */
package com.mideno.jiaoyu.ui.me.info;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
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
import com.mideno.jiaoyu.common.ChooseImageDialog;
import com.mideno.jiaoyu.common.Constant;
import com.mideno.jiaoyu.util.GlideUtil;
import com.mideno.jiaoyu.util.Utils;
import com.mideno.jiaoyu.util.qiniu.QiNiuUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import sing.butterknife.BindView;
import sing.butterknife.OnClick;
import sing.util.LogUtil;
import sing.util.PermissionUtil;
import sing.util.ToastUtil;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * State is split between the widgets and the fields below: bean holds the profile being edited,
 * the four TempleBean fields hold the current picks, and list holds the certificate rows shown in
 * certificateParent.
 */
public class ActPerfectInfo extends BaseActivity {

    @BindView(R.id.iv_head)
    ImageView ivHead;
    @BindView(R.id.et_name)
    EditText etName;
    @BindView(R.id.rb_nan)
    RadioButton rbNan;
    @BindView(R.id.rb_nv)
    RadioButton rbNv;
    @BindView(R.id.et_age)
    EditText etAge;
    @BindView(R.id.tv_education)
    TextView tvEducation;
    @BindView(R.id.tv_province)
    TextView tvProvince;
    @BindView(R.id.tv_exam_school)
    TextView tvExamSchool;
    @BindView(R.id.tv_major)
    TextView tvMajor;

    private final String TAG = ActPerfectInfo.class.getSimpleName();
    /**
     * Request codes for startActivityForResult, matched in onActivityResult; the
     * certificate-province picker uses the literal 10001 instead of a constant.
     */
    private final int CHOOSE_PROVINCE = 1001;
    private final int CHOOSE_SCHOOL = 1002;
    private final int CHOOSE_MAJOR = 1003;
    private final int TAKE_PHOTO_CODE = 1004;
    private final int SELECT_PHOTO_CODE = 1005;
    private final int CUT_PICTURE_CODE = 1006;
    /**
     * Selected education, with id and display name; a null here or an empty tvEducation blocks the
     * province, school and major pickers.
     */
    TempleBean eduBean;
    private TempleBean provinceBean;
    private TempleBean schoolBean;
    private TempleBean majorBean;
    private File file;//拍照的图片存到的文件
    private File cropFile;//裁剪后的图片存到的文件
    private QiNiuUtil qiNiuUtil;
    private UserBean bean;
    private String filePath = Constant.TAKE_PHOTO_PATH;
    private String cropPath = Constant.CUT_PHOTO_PATH;

    @BindView(R.id.tv_certificate)
    TextView tvCertificate;
    @BindView(R.id.certificate_parent)
    LinearLayout certificateParent;

    /**
     * Full certificate catalogue from the server. Top-level entries and their sub-levels share
     * this list and are linked through father_id.
     */
    private List<CertsBean> certsList = new ArrayList<>();
    /**
     * Certificate rows being edited; each row has a top-level id and name, a province pid and
     * pname, and a level cid and cname. Rows are sent as pid and cid pairs on submit.
     */
    private List<UserBean.CertBean> list = new ArrayList<>();

    @BindView(R.id.tv_self_exam)
    TextView tvSelfExam;
    @BindView(R.id.ll_self_exam)
    LinearLayout llSelfExam;
    @BindView(R.id.ll_graduate_exam)
    LinearLayout llGraduateExam;
    @BindView(R.id.tv_graduate_exam)
    TextView tvGraduateExam;
    @BindView(R.id.ll_certificate)
    LinearLayout llCertificate;

    @Override
    protected int getViewLayout() {
        return R.layout.act_perfect_info;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        _setTitle("编辑资料");
        // The right-hand title button runs ok, which checks the form and then uploads or submits.
        _setRight("提交", v -> ok());

        // Each time the screen opens, both image files are deleted and created again empty, so an
        // old photo or crop is never reused. An IOException is only printed, and the files may be
        // missing afterwards.
        file = new File(filePath);
        cropFile = new File(cropPath);
        try {
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            if (cropFile.exists()) {
                cropFile.delete();
            }
            cropFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Runs after qiNiuUtil finishes with the avatar. The returned data replaces the local crop
        // path in bean.avatar, and then the profile is submitted.
        qiNiuUtil = new QiNiuUtil(this, (data, key) -> {
            bean.avatar = data;
            submit();
        });

        // bean is still null when init runs, so a blank profile is created. list is bound to its
        // cert1 list here, and setUI later appends rows to that same list object even after
        // getData has replaced bean.
        if (null == bean) bean = new UserBean();
        if (bean.cert1 == null) bean.cert1 = new ArrayList<>();
        list = bean.cert1;
        // Certificates are fetched with isShow false so nothing pops up. Later the cached list
        // lets addCertificate open the dialog without a second request.
        getSerts(false);
        getData();
    }

    /**
     * 获取资格证书类别
     */
    private void getSerts(boolean isShow) {
        // When isShow is true this activity is passed to RequestUtils, otherwise null; on success
        // the cache is replaced, and if isShow the picker opens right away.
        new RequestUtils(isShow ? this : null, null).tag(TAG).url("https://edu-api.example/?service=User.GetAllCert")
                .setCallBack(false, new RequestCallBack() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        List<CertsBean> list = JSON.parseArray(jsonObject.get("certs").toString(), CertsBean.class);
                        certsList.clear();
                        certsList.addAll(list);
                        if (isShow) {
                            showDialog(certsList);
                        }
                    }
                });
    }

    /**
     * 获取个人资料
     */
    private void getData() {
        String uid = MyApplication.getInstance().getUserId_2();
        String token = MyApplication.getInstance().getToken();
        // If loading the profile fails, onError closes the screen, so editing never starts on an
        // empty form.
        new RequestUtils(this, null).tag(TAG).url("https://edu-api.example/?service=User.GetUser")
                .parms(new ParmsBean("uid", uid))
                .parms(new ParmsBean("token", token))
                .setCallBack(false, new RequestCallBack() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        // The server's userinfo object replaces bean completely; setUI then
                        // derives every selection field from it.
                        bean = JSON.parseObject(jsonObject.getString("userinfo"), UserBean.class);
                        setUI();
                    }

                    @Override
                    public void onError(VolleyError volleyError) {
                        super.onError(volleyError);
                        ContextHandler.finish();
                    }
                });
    }

    private void setUI() {
        if (bean == null) return;
        // Each pick is rebuilt as an id and name pair from the loaded profile, so ok can still
        // send the old choices when the user changes nothing.
        eduBean = new TempleBean(bean.eid, bean.ename);
        provinceBean = new TempleBean(bean.pid, bean.pname);
        schoolBean = new TempleBean(bean.schoolid, bean.schoolname);
        majorBean = new TempleBean(bean.mid, bean.mname);

        GlideUtil.loadHead(bean.avatar, ivHead);
        etName.setText(bean.nickname);
        etAge.setText(bean.age);
        // Gender "1" checks the male button and "0" the female one. Any other value leaves both
        // buttons as they are, and ok then sends an empty gender unless the user picks one.
        if (bean.gender.equals("0")) {
            rbNan.setChecked(false);
            rbNv.setChecked(true);
        } else if (bean.gender.equals("1")) {
            rbNan.setChecked(true);
            rbNv.setChecked(false);
        }
        tvEducation.setText(eduBean.name);
        tvProvince.setText(provinceBean.name);
        tvExamSchool.setText(schoolBean.name);
        tvMajor.setText(majorBean.name);

        // Converts the server's nested certificate form into the flat rows used by list. Each
        // entry's family holds its tiers; the level-1 member gives id and name, and any other
        // member gives cid and cname.
        if (bean.cert != null) {
            for (int i = 0; i < bean.cert.size(); i++) {
                UserBean.CertSBean b = bean.cert.get(i);
                UserBean.CertBean bb = new UserBean.CertBean();
                bb.pid = b.pid;
                bb.pname = b.pname;
                // If family has more than one non-level-1 member, the last one wins, because each
                // loop pass overwrites cid and cname.
                for (int j = 0; j < b.family.size(); j++) {
                    if (b.family.get(j).level == 1) {
                        bb.id = b.family.get(j).id;
                        bb.name = b.family.get(j).name;
                    } else {
                        bb.cid = b.family.get(j).id;
                        bb.cname = b.family.get(j).name;
                    }
                }
                list.add(bb);
            }
            setView();
        }
    }

    @OnClick(R.id.ll_very)
    public void addCertificate() {
        // The catalogue is reused once it has at least one entry; otherwise it is fetched with
        // isShow true so the dialog opens when the data arrives.
        if (null != certsList && certsList.size() >= 1) {
            showDialog(certsList);
            return;
        }
        getSerts(true);
    }

    //添加证书-弹出框
    private void showDialog(List<CertsBean> list) {
        LogUtil.e(list.toString());
        // Merges the chosen catalogue entries into list, using the name as the key. Example: list
        // has A and B and the user picks A and C; A counts as a duplicate, C is added, and the
        // toast reports one duplicate removed.
        new AddCertsDialog(this, list, chosen -> {
            int duplicates = 0;
            // With no rows yet, every chosen entry is added as is, even if the same name appears
            // twice in chosen.
            if (this.list.size() == 0) {
                for (int i = 0; i < chosen.size(); i++) {
                    UserBean.CertBean c = new UserBean.CertBean();
                    c.id = chosen.get(i).id;
                    c.name = chosen.get(i).name;
                    this.list.add(c);
                }
            } else {
                // Names are taken once before the loop, so two new picks with the same name in one
                // batch are both added.
                List<String> names = new ArrayList<>();
                for (int i = 0; i < this.list.size(); i++) {
                    names.add(this.list.get(i).name);
                }


                for (int i = 0; i < chosen.size(); i++) {
                    if (names.contains(chosen.get(i).name)) {
                        //这是已经添加过的
                        duplicates++;
                    } else {
                        //这是新添加的
                        UserBean.CertBean c = new UserBean.CertBean();
                        c.id = chosen.get(i).id;
                        c.name = chosen.get(i).name;
                        this.list.add(c);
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
        // Rebuilds every row from list on each change. This keeps each row's captured index finalI
        // equal to its position after a removal or edit.
        certificateParent.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            View view = LayoutInflater.from(this).inflate(R.layout.row_certificate, null);
            ((TextView) view.findViewById(R.id.tv_name)).setText(list.get(i).name);
            int finalI = i;
            // Deletes this row by index and redraws, so the indexes of later rows shift down by
            // one.
            view.findViewById(R.id.tv_reduce).setOnClickListener(v -> {
                list.remove(finalI);
                setView();
            });
            // position records which row started the picker, so onActivityResult case 10001 writes
            // the province into that row.
            view.findViewById(R.id.ll_province).setOnClickListener(v -> {
                position = finalI;
                ContextHandler.toActivity(ActChoosePlace.class, 10001);
            });
            ((TextView) view.findViewById(R.id.tv_province)).setText(list.get(i).pname);

            view.findViewById(R.id.ll_level).setOnClickListener(v -> {
                if (null == certsList || certsList.size() < 1) {
                    ToastUtil.showShort("数据丢失");
                    return;
                }
                List<TempleBean> cfils = new ArrayList<>();

                // The level choices are the catalogue entries whose father_id equals this row's
                // top-level id. Example: a row with id 3 offers every entry whose father_id is 3.
                UserBean.CertBean bp = list.get(finalI);
                for (int j = 0; j < certsList.size(); j++) {
                    CertsBean cf = certsList.get(j);
                    if (bp.id == cf.father_id) {
                        cfils.add(new TempleBean(cf.id + "", cf.name));
                    }
                }

                // bean here is the dialog's choice, not the profile field. Its string id is parsed
                // into the row's int cid, so a non-numeric id throws.
                new ChooseEducationDialog(this, cfils, bean -> {
                    list.get(finalI).cid = Integer.parseInt(bean.id);
                    list.get(finalI).cname = bean.name;
                    setView();
                }).show();
            });
            ((TextView) view.findViewById(R.id.tv_level)).setText(list.get(i).cname);
            certificateParent.addView(view);
        }
    }

    /**
     * Index into list of the certificate row whose province is being picked; it is set just before
     * ActChoosePlace opens for request 10001.
     */
    int position;

    @OnClick(R.id.ll_education)
    public void chooseEdu() {
        // The education list is fetched again on each tap, with no progress owner, and the picked
        // entry replaces eduBean and the label.
        new RequestUtils(null, null).tag(TAG).url("https://edu-api.example/?service=User.GetEducation")
                .setCallBack(false, new RequestCallBack() {
                    @Override
                    public void onSuccess(JSONObject o) {
                        List<TempleBean> eduList = JSON.parseArray(o.getString("education"), TempleBean.class);
                        new ChooseEducationDialog(ActPerfectInfo.this, eduList, bean -> {
                            eduBean = bean;
                            LogUtil.e(eduBean.toString());
                            tvEducation.setText(bean.name);
                        }).show();
                    }
                });
    }

    /**
     * 选择报考省份
     */
    @OnClick(R.id.ll_province)
    public void chooseProvince() {
        // Both eduBean and the visible text are checked, so an education with a blank name also
        // counts as not chosen.
        if (eduBean == null || TextUtils.isEmpty(Utils.getString(tvEducation))) {
            ToastUtil.showShort("请先选择报考学历");
            return;
        }
        Bundle bundle = new Bundle();
        // A true flag is sent under intent_value_a for the province picker; the
        // certificate-province path sends no bundle at all.
        bundle.putBoolean("intent_value_a", true);
        ContextHandler.toActivity(ActChoosePlace.class, CHOOSE_PROVINCE, bundle);
    }

    /**
     * 选择报考院校
     */
    @OnClick(R.id.ll_exam_school)
    public void examSchool() {
        if (eduBean == null || TextUtils.isEmpty(Utils.getString(tvEducation))) {
            ToastUtil.showShort("请先选择报考学历");
            return;
        }
        // The school picker needs both an education and a province, and it receives the province
        // id.
        if (provinceBean == null || TextUtils.isEmpty(Utils.getString(tvProvince))) {
            ToastUtil.showShort("请先选择报考省份");
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("intent_value_a", provinceBean.id);
        ContextHandler.toActivity(ActExamSchool.class, CHOOSE_SCHOOL, bundle);
    }

    /**
     * 选择报考专业
     */
    @OnClick(R.id.ll_major)
    public void chooseMajor() {
        if (eduBean == null || TextUtils.isEmpty(Utils.getString(tvEducation))) {
            ToastUtil.showShort("请先选择报考学历");
            return;
        }
        if (provinceBean == null || TextUtils.isEmpty(Utils.getString(tvProvince))) {
            ToastUtil.showShort("请先选择报考省份");
            return;
        }
        if (schoolBean == null || TextUtils.isEmpty(Utils.getString(tvExamSchool))) {
            ToastUtil.showShort("请先选择报考院校");
            return;
        }

        // The major picker is keyed by education id and school id, so both must already be chosen.
        Bundle bundle = new Bundle();
        bundle.putString("intent_value_a", eduBean.id);
        bundle.putString("intent_value_b", schoolBean.id);
        ContextHandler.toActivity(ActMajor.class, CHOOSE_MAJOR, bundle);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed result changes nothing, including the crop step.
        if (resultCode != RESULT_OK) return;
        switch (requestCode) {
            case 10001:
                //资格证的报考省份
                if (null == data) break;
                TempleBean b = (TempleBean) data.getExtras().getSerializable("intent_value_a");
                // The picked province goes into the certificate row at position. Its id is parsed
                // to int, so it must be numeric.
                list.get(position).pid = Integer.parseInt(b.id);
                list.get(position).pname = b.name;
                setView();
                break;
            // A new province clears school and major, because they depended on the old province.
            case CHOOSE_PROVINCE:
                if (null == data) break;
                provinceBean = (TempleBean) data.getExtras().getSerializable("intent_value_a");
                tvProvince.setText(provinceBean.name);
                schoolBean = null;
                tvExamSchool.setText("");
                majorBean = null;
                tvMajor.setText("");
                break;
            // A new school clears only the major.
            case CHOOSE_SCHOOL:
                if (null == data) break;
                schoolBean = (TempleBean) data.getExtras().getSerializable("intent_value_a");
                tvExamSchool.setText(schoolBean.name);
                majorBean = null;
                tvMajor.setText("");
                break;
            case CHOOSE_MAJOR:
                if (null == data) break;
                majorBean = (TempleBean) data.getExtras().getSerializable("intent_value_a");
                tvMajor.setText(majorBean.name);
                break;
            // The camera wrote the photo into file through EXTRA_OUTPUT, so the image is read from
            // that file and not from data. On Android 7.0 and later, a FileProvider content Uri is
            // needed in place of a file Uri.
            case TAKE_PHOTO_CODE:
                Uri photoUri;
                //判断Android版本，如果是Android7.0之后，需要用FileProvider获取Uri路径 ,不然可能会崩溃
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    photoUri = FileProvider.getUriForFile(this, "com.zhongruitong.youxueba.fileprovider", file);
                } else {
                    photoUri = Uri.fromFile(file);
                }
                startPhotoZoom(photoUri);
                break;
            case SELECT_PHOTO_CODE:
                if (null == data) break;
                // The gallery returns the picked image's Uri in data, and it is passed straight to
                // the cropper.
                startPhotoZoom(data.getData());
                break;
            case CUT_PICTURE_CODE:
                // The crop was written to cropPath, so bean.avatar now holds a local path. ok sees
                // that it does not start with http and compresses it before submitting.
                GlideUtil.loadHead(cropPath, ivHead);
                bean.avatar = cropPath;
                break;
        }
    }

    @OnClick(R.id.ll_head)
    public void setHead() {
        new ChooseImageDialog(this, which -> {
            // Dialog choice 0 opens the gallery and choice 1 the camera. The camera only starts
            // when the permission check returns 1; otherwise onRequestPermissionsResult checks
            // again.
            if (which == 0) {
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent, SELECT_PHOTO_CODE);
            } else if (which == 1) {
                if (PermissionUtil.getInstance().checkSinglePermission(Manifest.permission.CAMERA) == 1) {
                    takePhoto();
                }
            }
        }).show();
    }

    /**
     * 权限检查回调
     *
     * @param requestCode  请求码
     * @param permissions  请求的权限组
     * @param grantResults 请求结果组
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The request code and results are ignored; the camera permission is read again and the
        // camera opens only if that check returns 1.
        if (PermissionUtil.getInstance().checkSinglePermission(Manifest.permission.CAMERA) == 1) {
            takePhoto();
        } else {
            ToastUtil.showShort("我们需要您的相机权限");
        }
    }

    /**
     * 权限通过后调用相机拍照
     */
    private void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);//调用相机
        Uri photoUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            photoUri = FileProvider.getUriForFile(ContextHandler.currentActivity(), "com.zhongruitong.youxueba.fileprovider", file);
        } else {
            photoUri = Uri.fromFile(file);
        }
        //设置拍照后横竖屏显示
        intent.putExtra("orientation", 0);
        // The full image is written into file, which TAKE_PHOTO_CODE later passes to the cropper.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        startActivityForResult(intent, TAKE_PHOTO_CODE);
    }

    /**
     * Sends the image to a crop activity. The output is a square 800 by 800 JPEG written into
     * cropFile, with return-data false so the result comes back through the file and not the
     * Intent.
     */
    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //设置对目标应用临时授权该Uri所代表的文件
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setDataAndType(uri, "image/*");
        //设置可裁剪
        intent.putExtra("crop", "true");
        // aspectX aspectY 是裁剪框宽高比例
        intent.putExtra("scale", true);
        // A 1:1 ratio keeps the crop box square, to match the 800 by 800 output.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 800);
        intent.putExtra("outputY", 800);
        //设置是否返回数据
        intent.putExtra("return-data", false);
        // A plain file Uri is used for the output here, while the input uses a FileProvider Uri on
        // Android 7.0 and later.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropFile));
        //设置输出的格式
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, CUT_PICTURE_CODE);
    }

    public void ok() {
        // Copies the form into bean and checks it; any failed check shows a toast and returns
        // without sending.
        if (bean == null) bean = new UserBean();
        bean.nickname = Utils.getString(etName);
        // Male gives "1", female "0", and neither gives "", matching the codes setUI reads.
        bean.gender = rbNan.isChecked() ? "1" : rbNv.isChecked() ? "0" : "";
        bean.age = Utils.getString(etAge);
        bean.eid = eduBean == null ? null : eduBean.id;

        // Province, school and major are required only when an education is set. Without one, they
        // are neither checked nor updated and keep the values loaded from the server.
        if (!TextUtils.isEmpty(bean.eid)) {
            if (provinceBean == null) {
                ToastUtil.showShort("请选择报考省份");
                return;
            } else {
                bean.pid = provinceBean.id;
            }

            if (schoolBean == null) {
                ToastUtil.showShort("请选择报考院校");
                return;
            } else {
                bean.schoolid = schoolBean.id;
            }

            if (majorBean == null) {
                ToastUtil.showShort("请选择报考专业");
                return;
            } else {
                bean.mid = majorBean.id;
            }
        }

        //检查资格证信息是否完整
        if (null != list && list.size() > 0) {
            // Every certificate row needs both a level name and a province name. One incomplete
            // row blocks the whole submit.
            for (int i = 0; i < list.size(); i++) {
                if (TextUtils.isEmpty(list.get(i).cname) || TextUtils.isEmpty(list.get(i).pname)) {
                    ToastUtil.showShort("请完善资格证信息");
                    return;
                }
            }
        }

        // An empty avatar or one starting with http is already on the server, so the profile is
        // sent as is. Only a local crop path goes through compression and upload.
        if (TextUtils.isEmpty(bean.avatar) || bean.avatar.startsWith("http")) {
            submit();
            return;
        }
        compress();
    }

    private void compress() {
        // Compresses the crop into IMAGE_FILE_PATH. With ignoreBy(100), images under 100 KB are
        // left uncompressed.
        Luban.with(this).load(cropPath).ignoreBy(100).setTargetDir(Constant.IMAGE_FILE_PATH).setCompressListener(new OnCompressListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(File file) {
                LogUtil.e("压缩后的头像地址：" + file.getPath());
                // Both success and error pass a path plus the avatar currently stored in the
                // application's user bean to qiNiuUtil. An error falls back to the uncompressed
                // crop, so upload still happens.
                qiNiuUtil.getUploadToken(file.getPath(), MyApplication.getInstance().getUserBean().avatar);
            }

            @Override
            public void onError(Throwable e) {
                qiNiuUtil.getUploadToken(cropPath, MyApplication.getInstance().getUserBean().avatar);
            }
        }).launch();
    }

    /**
     * 请求
     */
    private void submit() {
        if (null == bean) return;
        String uid = MyApplication.getInstance().getUserId_2();
        String token = MyApplication.getInstance().getToken();
        RequestUtils requestUtils = new RequestUtils(this, null);
        // Profile fields are sent as separate parameters; null fields such as an unset pid are
        // passed to ParmsBean as they are.
        requestUtils.tag(TAG).url("https://edu-api.example/?service=User.EditUser").parms(new ParmsBean("uid", uid))
                .parms(new ParmsBean("token", token))
                .parms(new ParmsBean("avatar", bean.avatar))
                .parms(new ParmsBean("nickname", bean.nickname))
                .parms(new ParmsBean("gender", bean.gender))
                .parms(new ParmsBean("age", bean.age))
                .parms(new ParmsBean("pid", bean.pid))
                .parms(new ParmsBean("schoolid", bean.schoolid))
                .parms(new ParmsBean("mid", bean.mid));

        // Certificates go as one cert parameter holding a JSON array of pid and cid pairs. The
        // cert parameter is left out when list is empty.
        if (list != null && list.size() > 0) {
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < list.size(); i++) {
                try {
                    JSONObject j = new JSONObject();
                    j.put("pid", list.get(i).pid);
                    j.put("cid", list.get(i).cid);
                    jsonArray.add(j);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            requestUtils.parms(new ParmsBean("cert", jsonArray));
        }
        requestUtils.setCallBack(false, new RequestCallBack() {

            @Override
            public void onSuccess(JSONObject o) {
                ToastUtil.showShort("修改成功");
                // On success the edited bean becomes the application's cached user, and RESULT_OK
                // tells the caller the profile changed before the screen closes.
                MyApplication.getInstance().setUserBean(bean);
                setResult(RESULT_OK);
                ContextHandler.finish();
            }
        });
    }
}
