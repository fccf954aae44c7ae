/*
 * Builds a three-level province, city and district model from a bundled JSON asset and resolves
 * codes back to names and positions. init parses the asset into generic maps and fills the three
 * lists in one pass. A province with no cities gets a blank city and district so every position
 * still lines up. selectByCodes walks the lists from the top down: the province index picks the
 * city list, and both indices pick the district list. It stores the matches in the public name and
 * index fields.
 */
package com.galmelix.mall.utils;

import com.galmelix.mall.fragments.my.bean.CityDataBean;
import com.galmelix.mall.fragments.my.bean.DataBean;
import com.google.gson.Gson;
import com.vellanor.common.base.BaseApplication;
import com.vellanor.common.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/*
 * 地址选择器地区类
 */
public class AddressArea{

    /**
     * Three parallel lists. cities.get(p) holds the cities of provinces.get(p), and
     * districts.get(p).get(c) holds the districts of that city, so all three must be filled in
     * the same order.
     */
    public List<DataBean> provinces;
    public List<List<DataBean>> cities;
    public List<List<List<DataBean>>> districts;
    /**
     * Set by selectByCodes, and null until a code at that level matches.
     */
    public String provinceName;
    public String cityName;
    public String districtName;
    /**
     * Positions of the last match at each level. Because they start at 0, a lookup with no
     * province match still searches the first province's cities.
     */
    public int provinceIndex = 0 , cityIndex = 0 , districtIndex = 0;

    public void init(){
        // Fresh lists on each call, so calling init again rebuilds the data instead of appending a
        // second copy. The name and index fields are not reset.
        provinces = new ArrayList<>();
        cities = new ArrayList<>();
        districts = new ArrayList<>();
        String dataJson = AssetFileReader.readAsset(BaseApplication.getInstance(), "city2018.json");

        // Gson is given only the raw Map type, so the values come back as nested maps rather than
        // CityDataBean objects. That is why each value is cast to Map before its name and list
        // keys are read. List positions follow this map's iteration order.
        Map<String, CityDataBean> map = new Gson().fromJson(dataJson, Map.class);
        for (Map.Entry<String, CityDataBean> entry : map.entrySet()) {
            List<DataBean> CityList = new ArrayList<DataBean>();

            List<List<DataBean>> Province_AreaList = new ArrayList<List<DataBean>>();

            DataBean province = new DataBean();
            province.setId(entry.getKey());
            province.setName((String) ((Map) entry.getValue()).get("name"));

            provinces.add(province);

            Map<String, CityDataBean> cityMap = (Map<String, CityDataBean>) ((Map) entry.getValue()).get("list");
            // Each city adds one bean to CityList and one district list to Province_AreaList, so
            // both grow in step. For example, the third city's districts end up at
            // districts.get(p).get(2).
            if(cityMap.size() > 0){
                for (Map.Entry<String, CityDataBean> cityEntry : cityMap.entrySet()) {
                    String CityName = (String) ((Map) cityEntry.getValue()).get("name");
                    DataBean cityBean = new DataBean();
                    cityBean.setId(cityEntry.getKey());
                    cityBean.setName(CityName);

                    CityList.add(cityBean);

                    List<DataBean> City_AreaList = new ArrayList<>();
                    Map<String, CityDataBean> areaMap = (Map<String, CityDataBean>) ((Map) cityEntry.getValue()).get("list");
                    //该城市对应地区所有数据
                    for (Map.Entry<String, CityDataBean> areaEntry : areaMap.entrySet()) {
                        String areaName = (String) ((Map) areaEntry.getValue()).get("name");
                        DataBean areaBean = new DataBean();
                        areaBean.setId(areaEntry.getKey());
                        areaBean.setName(areaName);

                        City_AreaList.add(areaBean);
                    }

                    Province_AreaList.add(City_AreaList);

                }
            }else {
                // A province without cities still gets one blank city holding one blank district,
                // so cities.get(p) and districts.get(p).get(0) exist for every province p.
                DataBean bean = new DataBean();
                bean.setId("");
                bean.setName("");
                CityList.add(bean);
                List<DataBean> City_AreaList = new ArrayList<>();
                City_AreaList.add(bean);
                Province_AreaList.add(City_AreaList);
            }

            cities.add(CityList);
            districts.add(Province_AreaList);
        }
    }

    /**
     * Call init first, and pass codes that are not null. If ids repeat, the last match wins. A
     * code matching nothing leaves that level's name and index unchanged, and the lower levels are
     * then searched under the old index.
     */
    public void selectByCodes(String provinceCode,String cityCode,String districtCode){
        if(provinces == null){
            LogUtils.log("请先初始化init");
            return;
        }
        for (int i = 0; i < provinces.size();i++){
            if(provinceCode.equals(provinces.get(i).getId())){
                provinceName = provinces.get(i).getName();
                provinceIndex = i;
            }
        }

        // With provinceCode matching the entry at position 4, provinceIndex becomes 4, and only
        // that province's cities are searched here.
        List<DataBean> cityList = cities.get(provinceIndex);

        for (int i = 0; i < cityList.size();i++){
            if(cityCode.equals(cityList.get(i).getId())){
                cityName = cityList.get(i).getName();
                cityIndex = i;
            }
        }

        List<List<DataBean>> provinceDistricts = districts.get(provinceIndex);

        List<DataBean> districtList = provinceDistricts.get(cityIndex);
        for (int i = 0; i < districtList.size();i++){
            if(districtCode.equals(districtList.get(i).getId())){
                districtName = districtList.get(i).getName();
                districtIndex = i;
            }
        }
    }


}
