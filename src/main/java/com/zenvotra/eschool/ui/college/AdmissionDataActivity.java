/*
 * Shows the outcome of the interest test and the majors it recommends. It reads a combined type
 * code and three type descriptions from the launching intent and puts them into text views. It
 * then loads result.json from assets into a map from each type code to 1-based indices into the
 * list of majors. The major names for the received code go to an adapter on the dynamic loading
 * layout. getResult has to run before the lookup loop, because the map stays empty until it does.
 */
package com.zenvotra.eschool.ui.college;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenvotra.common.base.BaseTitleActivity;
import com.zenvotra.eschool.R;
import com.zenvotra.eschool.bean.Result;
import com.zenvotra.veducloud.adapter.DynamicLoadingLayout;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdmissionDataActivity extends BaseTitleActivity {

    private TextView tv_data,tv_data1,tv_data2,tv_data3,tv_testdata;
    private DynamicLoadingLayout dllayout_data;
    private AdmissionDataAdapter adapter;
    /**
     * Keys are type codes such as "SEC" from result.json, and values are 1-based positions in
     * types; getResult is the only code that fills it.
     */
    private Map<String, int[]> map=new HashMap<String, int[]>();
    /**
     * Order matters: an id of 1 in result.json selects the first entry here, so ids in that file
     * must fall within 1 to 13.
     */
    private String[] types=new String[]{"汽车制造与检修专业","轨道交通运输管理专业(安检、乘务方向)","旅游服务与管理专业(航空航海方向)","建筑装饰专业",
                                        "电子技术应用专业","机电技术应用专业","机械制造技术应用专业","数控技术应用专业","通信运营服务专业",
                                        "建筑工程施工专业","工程造价专业","电子商务专业(现代学徒制)","电子商务专业(HTML5)"};

    @Override
    public int centerLayoutId() {
        return R.layout.activity_admission_data;
    }

    @Override
    public void onCenterViewCreated(View rootView) {
        setMiddleTxt("测试结果");
        hideRight();
        tv_data= (TextView) findViewById(R.id.tv_data);
        tv_data1= (TextView) findViewById(R.id.tv_data1);
        tv_data2= (TextView) findViewById(R.id.tv_data2);
        tv_data3= (TextView) findViewById(R.id.tv_data3);
        tv_testdata= (TextView) findViewById(R.id.tv_testdata);
        dllayout_data= (DynamicLoadingLayout) findViewById(R.id.dllayout_data);
        Intent intent=getIntent();

        String data1=intent.getStringExtra("one");
        String data2=intent.getStringExtra("two");
        String data3=intent.getStringExtra("three");
        String testdata=intent.getStringExtra("result");
        // testdata is the three-letter code built by the test screen from its top three
        // categories, for example "RIA".
        String data="根据您的测试,分析出你是属于"+testdata+"型";
        tv_data.setText(data);
        tv_data1.setText(data1);
        tv_data2.setText(data2);
        tv_data3.setText(data3);
        tv_testdata.setText(testdata);
        // testdata must be a key that getResult stored, because its ids array is read straight
        // away with no check.
        getResult();
        List<String> infos=new ArrayList<>();
        for(int i=0;i<map.get(testdata).length;i++){
            // Each id is shifted down by one to index types; for example, ids {1, 4} add types[0]
            // and then types[3], in that order.
            infos.add(types[map.get(testdata)[i]-1]);
        }
        adapter=new AdmissionDataAdapter(this,infos);
        dllayout_data.setAdapter(adapter);
    }

    @Override
    public void initParams() {

    }

    @Override
    public void setData() {

    }

    @Override
    public void setListener() {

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

	}


    /**
     * Joins the asset's lines without newlines, which JSON parsing does not need, then parses a
     * top-level array and maps each element through Gson to a Result. A repeated type overwrites
     * the earlier entry. Any exception is only logged, and entries put before the failure stay in
     * the map.
     */
    public void getResult(){
        BufferedReader bfr=null;
        try{
            InputStreamReader ips=new InputStreamReader(getResources().getAssets().open("result.json"));
            bfr=new BufferedReader(ips);
            String line;
            StringBuffer sbf=new StringBuffer();
            while((line=bfr.readLine())!=null){
                sbf.append(line);
            }
            JSONArray jsay=new JSONArray(sbf.toString());
            Result result;
            Gson gson=new Gson();
            for(int i=0;i<jsay.length();i++){
                JSONObject typejs=jsay.optJSONObject(i);
                result=gson.fromJson(typejs.toString(),Result.class);
                map.put(result.getType(),result.getIds());
            }
        }catch(Exception e){
            Log.e("error",e.toString());
            e.printStackTrace();
        }finally{
            // Closing the BufferedReader also closes the wrapped InputStreamReader and the asset
            // stream.
            if(bfr!=null){
                try{
                    bfr.close();
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }
    }
}
