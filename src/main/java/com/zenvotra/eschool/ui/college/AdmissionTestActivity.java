/*
 * Runs a sixty-question yes/no interest test loaded from problem.json. The current question index
 * and per-category tallies are the state that each button press updates. A point goes to a
 * question's category when the chosen answer matches the question's expected answer. After the
 * last question, six category records are built, sorted with CategroyCompetor, and the top three
 * are passed to AdmissionDataActivity. They go as a combined letter code plus the three
 * descriptions, and this screen finishes.
 */
package com.zenvotra.eschool.ui.college;

import android.util.Log;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenvotra.common.base.BaseTitleActivity;
import com.zenvotra.eschool.R;
import com.zenvotra.eschool.bean.Categroy;
import com.zenvotra.eschool.bean.CategroyCompetor;
import com.zenvotra.eschool.bean.TestData;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdmissionTestActivity extends BaseTitleActivity {

    private Button btn_isYes, btn_isNo;
    private TextView tv_test_content, tv_explain;
    /**
     * Assumes at least sixty entries, for positions 0 to 59. Each type only counts toward the
     * result if it is 0 to 5, matching indexes into type and typeDetail.
     */
    private List<TestData> problems;
    /**
     * Indexes line up with type: entry i describes letter type[i], and category number i in the
     * tallies.
     */
    private String[] typeDetail = new String[]{
            "R(实际型):愿意使用工具从事操作性工作，动手能力强，做事手脚灵活，动作协调。",
            "I(调研型):思想家而非实干家,抽象思维能力强，求知欲强，肯动脑，善思考，不愿动手。",
            "A(艺术型):有创造力，乐于创造新颖、与众不同的成果，渴望表现自己的个性，实现自身的价值。",
            "S(社会型):喜欢与人交往、不断结交新的朋友、善言谈、愿意教导别人。",
            "E(企业型):追求权力、权威和物质财富，具有领导才能。喜欢竞争、敢冒风险、有野心、抱负。",
            "C(常规型):尊重权威和规章制度，喜欢按计划办事，细心、有条理，习惯接受他人的指挥和领导，自己不谋求领导职务。",};
    private String[] type = new String[]{"R", "I", "A", "S", "E", "C"};
    /**
     * Index of the question being shown, which runs from 0 up to 59.
     */
    private int position = 0;
    /**
     * Category number to count of matching answers; get returns 0 for absent keys, so a category
     * with no matches scores 0.
     */
    private SparseIntArray categroys = new SparseIntArray();

    @Override
    public int centerLayoutId() {
        return R.layout.activity_admission_test;
    }

    @Override
    public void onCenterViewCreated(View rootView) {
        hideRight();
        tv_test_content = (TextView) findViewById(R.id.tv_questions);
        tv_explain = (TextView) findViewById(R.id.tv_explain);
        btn_isYes = (Button) findViewById(R.id.btn_isyes);
        btn_isNo = (Button) findViewById(R.id.btn_isno);
        getProblem();
        tv_test_content.setText(problems.get(position).getProblem());
        // Fifty-nine remain because question 0 is already on screen.
        tv_explain.setText("说明:共60题,剩余59题。全部答完后，系统自动推荐您感兴趣的专业方向。");
    }

    @Override
    public void initParams() {
        setMiddleTxt(getIntent().getStringExtra("KEY_TITLE"));
    }

    @Override
    public void setData() {

    }

    @Override
    public void setListener() {
        btn_isYes.setOnClickListener(this);
        btn_isNo.setOnClickListener(this);
    }

    @Override
    public void leftClick(View v) {
        finish();
    }

    @Override
    public void rightClick(View v) {

    }

    @Override
    public void onOtherClick(View v) {
        int id = v.getId();
        if (id == btn_isYes.getId()) {
            clickYesOrNo(true);
        } else if (id == btn_isNo.getId()) {
            clickYesOrNo(false);
        }
    }

    /**
     * Reads the whole asset and lets Gson build the list. Only IOException is caught. In that case
     * problems keeps the empty list assigned at the start, and the first question lookup
     * afterwards has nothing to read.
     */
    public void getProblem() {
        problems = new ArrayList<>();
        BufferedReader bfr = null;
        try {
            InputStreamReader ips = new InputStreamReader(getResources().getAssets().open("problem.json"));
            bfr = new BufferedReader(ips);
            String line;
            StringBuffer sbf = new StringBuffer();
            while ((line = bfr.readLine()) != null) {
                sbf.append(line);
            }
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the List<TestData> element type, which
            // erasure would otherwise lose when Gson converts the JSON.
            Type type = new TypeToken<List<TestData>>() {
            }.getType();
            problems = gson.fromJson(sbf.toString(), type);
        } catch (IOException e) {
            Log.e("error", e.toString());
            e.printStackTrace();
        } finally {
            if (bfr != null) {
                try {
                    bfr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void clickYesOrNo(boolean isYes) {
        int type = problems.get(position).getType();
        int num = categroys.get(type);
        // Yes on a question whose answer is true scores, and so does no on one whose answer is
        // false; any other combination leaves the tally unchanged.
        if (isYes == problems.get(position).isAnswer()) {
            num++;
            categroys.put(type, num);
        }
        // Scoring above already counted the sixtieth question at position 59, so the results step
        // includes it.
        if (position >= 59) {
            List<Categroy> lists = new ArrayList<>();
            for (int i = 0; i < this.type.length; i++) {
                Categroy cate = new Categroy();
                cate.setNum(categroys.get(i));
                cate.setType(this.type[i]);
                Log.e("type", this.type[i] + "=" + categroys.get(i));
                cate.setTypeDetail(typeDetail[i]);
                lists.add(cate);
            }
            // Collections.sort is stable, so categories the comparator ranks equal keep their R,
            // I, A, S, E, C order.
            Collections.sort(lists, new CategroyCompetor());
            Log.e("types",   lists.get(0).getType() + lists.get(1).getType() + lists.get(2).getType());
            // For example, if the sort puts S, E, C first, "result" is "SEC" and "one" to "three"
            // carry those descriptions. These keys match what AdmissionDataActivity reads.
            skipToActivity(AdmissionDataActivity.class, new String[]{"result", "one", "two", "three"},
                    new String[]{lists.get(0).getType() + lists.get(1).getType() + lists.get(2).getType(),
                    lists.get(0).getTypeDetail(), lists.get(1).getTypeDetail(), lists.get(2).getTypeDetail()});
            finish();
        } else {
            position++;
            tv_test_content.setText(problems.get(position).getProblem());
            // After the increment, for example position 10, the count shows 49 remaining, which
            // counts down to 0 on the last question.
            tv_explain.setText("说明:共60题,剩余" + (59 - position) + "题。全部答完后，系统自动推荐您感兴趣的专业方向。");
        }
    }

}
