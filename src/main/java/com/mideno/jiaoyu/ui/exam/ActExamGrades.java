/*
 * Loads a finished exam for examid and shows the user's score. type picks the endpoint: 1 uses the
 * study-exam service, 3 or 4 the certificate-exam service. The whole response is kept as a string
 * in objs and the user's answers in map. doScore then adds the score field of each single-choice
 * question whose answer matches. The buttons open the answer analysis in ActLookSelfExam or the
 * error statistics in ActErrorStatistics, which receives objs; the statistics button refuses while
 * map is null.
 */
package com.mideno.jiaoyu.ui.exam;

import android.os.Bundle;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.mideno.http.RequestCallBack;
import com.mideno.http.RequestUtils;
import com.mideno.jiaoyu.R;
import com.mideno.jiaoyu.base.BaseActivity;
import com.mideno.jiaoyu.base.ContextHandler;
import com.mideno.jiaoyu.bean.Example;
import com.mideno.jiaoyu.bean.ParmsBean;

import java.util.List;
import java.util.Map;
import java.util.Set;

import sing.butterknife.BindView;
import sing.butterknife.OnClick;
import sing.util.SharedPreferencesUtil;
import sing.util.ToastUtil;

//考试成绩
public class ActExamGrades extends BaseActivity {
    @BindView(R.id.tv_score)
    TextView tvScore;
    /**
     * Stays null until a response carries exam.useranswer; errorStatistics treats null as "no
     * answers".
     */
    Map<String, Object> map = null;
    int examid;
    String name;
    String objs;
    int type;

    @Override
    protected void init(Bundle savedInstanceState) {
        _setTitle("考试成绩");
        name = getIntent().getExtras().getString("intent_value_a");
        examid = getIntent().getExtras().getInt("intent_value_b");
        type = getIntent().getExtras().getInt("intent_value_c");
        request(examid);
    }

    private void request(int examid) {
        String token = (String) SharedPreferencesUtil.get("token", "");
        RequestUtils requestUtils = new RequestUtils(this, null);
        requestUtils.tag(TAG)
                .parms(new ParmsBean("token", token))
                .parms(new ParmsBean("examid", examid));
        // For any type other than 1, 3 or 4, no URL is set here before the request is started.
        if (type == 1) {
            requestUtils.url("https://api.exam.example/?service=User.GetMyStudyExamS");
        } else if (type == 3 || type == 4) {
            requestUtils.url("https://api.exam.example/?service=User.GetMyCertExamS");
        }
        requestUtils.setCallBack(false, new RequestCallBack() {
            @Override
            public void onSuccess(JSONObject object) {
                objs = object.toString();
                // A missing exam or useranswer node is caught and ignored, so map stays null and
                // every question scores as unanswered.
                try {
                    JSONObject userAnswers = object.getJSONObject("exam").getJSONObject("useranswer");
                    if (userAnswers != null) {
                        map = userAnswers.getInnerMap();
                    }
                } catch (Exception e) {
                }
                List<Example> exampleList = JSON.parseArray(object.getString("lib"), Example.class);
                doScore(exampleList, map);
            }

            @Override
            public void onError(VolleyError error) {
                super.onError(error);
                ToastUtil.showShort("系统出错，请稍后");
                ContextHandler.finish();
            }
        });
    }

    //计算得分
    private void doScore(List<Example> examList, Map<String, Object> map) {
        int score = 0;
        for (int i = 0; i < examList.size(); i++) {
            Example e = examList.get(i);
            if (e.etype == 1) {
                Set<Map.Entry<String, Object>> set = e.getAnswer().entrySet();
                String rightAnswer = "";
                for (Map.Entry<String, Object> entry : set) {
                    rightAnswer = entry.getValue().toString();
                }
                String userAnswer;
                // Without a map, every answer is empty, so only a question whose right answer is
                // also empty earns points.
                if (map != null && map.get(e.id) != null) {
                    userAnswer = map.get(e.id).toString();
                } else {
                    userAnswer = "";
                }
                if (rightAnswer.equals(userAnswer)) {
                    score += Integer.parseInt(e.score);
                }
            }
        }
        tvScore.setText(score + "");
    }

    @OnClick(R.id.tv_answers_parse)
    public void answersParse() {
        Bundle bundle = new Bundle();
        bundle.putInt("intent_value_a", examid);
        bundle.putString("intent_value_b", name);
        bundle.putInt("intent_value_c", type);
        ContextHandler.toActivity(ActLookSelfExam.class, bundle);
    }

    @OnClick(R.id.tv_error_statistics)
    public void errorStatistics() {
        // Blocks the statistics screen until answers have been loaded.
        if (map == null) {
            ToastUtil.showShort("没有答案");
            return;
        }
        //错误统计
        Bundle bundle = new Bundle();
        // Passes the whole raw response, which ActErrorStatistics parses again for exam.useranswer
        // and lib.
        bundle.putString("intent_value_a", objs);
        bundle.putInt("intent_value_b", type);
        ContextHandler.toActivity(ActErrorStatistics.class, bundle);
    }

    @Override
    protected int getViewLayout() {
        return R.layout.act_exam_grades;
    }
}
