/*
 * Maps product type names to short forms. It uses a fixed in-memory table behind a lazily created
 * shared instance. A database-backed lookup assigns and stores a new short form the first time an
 * unknown name is seen.
 */
package com.pelvaro.pda.utils;

import com.pelvaro.pda.entiy.ProductTypes;
import com.pelvaro.pda.logic.ProductTypeLogic;

import java.util.HashMap;

public class ProductType {

    private  static ProductType productType;

    private HashMap<String,String> map_p;

    public HashMap<String, String> getMap_p() {
        return map_p;
    }

    public void setMap_p(HashMap<String, String> map_p) {
        this.map_p = map_p;
    }

    public ProductType() {
        if (map_p==null){
        map_p=new HashMap<>();
        map_p.put("定时达","定");
        map_p.put("精准零担快运","零");
        map_p.put("MiNi电商小包","小");
        map_p.put("整车","整");
        map_p.put("易碎品（精准零担快运）","零");
        map_p.put("易碎品（定时达）","定");
        map_p.put("易碎品（MiNi电商小包）","小");
        map_p.put("普惠达","普");
        }
    }

    public  static ProductType getInstance(){
        if (productType==null){
            productType=new ProductType();
        }
        return productType;
    }

    public String getSimpleType(String  typeName){
        // Returns null for names missing from the table; the input name comes back only when the
        // table is null or empty.
        return map_p!=null&&map_p.size()>0?map_p.get(typeName):typeName;
    }

    public static  String showProductType(String type) {
        ProductTypes productType = ProductTypeLogic.Query("productType = '" + escapeSql(type) + "'");
        // The code dereferences Query's result, so Query must return an object even when no row
        // matches. An empty short form marks the type as new.
        if (StringUtils.isEmpty(productType.getProType())) {
            // 取类型名中第一个尚未被占用的字作为简称，都被占用时用全名
            for (int i = 0; i <type.length() ; i++) {
                char item = type.charAt(i);
               if (StringUtils.isEmpty(ProductTypeLogic.Query("proType = '" + escapeSql(String.valueOf(item)) + "'").getProType())) {
                    productType.setProductType(type);
                    productType.setProType(String.valueOf(item));
                    break;
                }
               // Reached only when no character was free, e.g. both characters of a two-character
               // name already taken, so the whole name becomes the short form. With an empty name
               // the loop never runs and the record is inserted with neither field set.
               if (i==(type.length()-1)){
                   productType.setProductType(type);
                   productType.setProType(type);
               }
            }
            ProductTypeLogic.insertProductType(productType);
        }

        String simpleType = productType.getProType();
        return  simpleType;
    }

    // 转义SQL字符串中的单引号
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

}
