/*
 * Each time the receiver is triggered, it refreshes the stored pallet direction count from a
 * remote call and removes local image files whose records have rdStatus = 1, along with those
 * records. The count is saved with SPTools under the key "directionCount". Every failure path
 * writes 4, so the key is set on each path that is reached.
 */
package com.pelvaro.pda.utils.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelvaro.pda.common.Api;
import com.pelvaro.pda.common.AppData;
import com.pelvaro.pda.entiy.GlobalAttachmentEntity;
import com.pelvaro.pda.entiy.ResultBean;
import com.pelvaro.pda.entiy.UpPictureEntity;
import com.pelvaro.pda.logic.LoadAndUnloadUploadImageLogic;
import com.pelvaro.pda.logic.LocalImgLogic;
import com.pelvaro.pda.utils.Log;
import com.pelvaro.pda.utils.SPTools;
import com.pelvaro.pda.utils.StringUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlarmReceiver extends BroadcastReceiver {

	/**
	 * Both tasks run on every broadcast, and the count result comes back through the listener
	 * callbacks below.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		//从接口拉取托盘类型数
		getPalletDirectionCount();
		
		//删除之前失败的图片
		delErrorPictures();
	}
	

    /**
     * 获取托盘类型数，从接口读取，默认4个
     *     
     */
	private void getPalletDirectionCount() {
		try {
			Map<String,String> params = new HashMap<>();
			params.put("siteName", AppData.getInstance().getSiteName());
			
			Api.getPalletDirectionCount(params,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							// This is the fallback when the result flag is not 1. For example, a
							// flag of 0 stores 4, and a flag of 1 with responseStr "6" stores 6.
							int directionCount=4;
							
							// A non-numeric responseStr makes parseInt throw, and the catch then
							// stores 4 instead.
							try {
								ResultBean result=JSONObject.parseObject(response.toString(), ResultBean.class);
								if(result.getResultFlag()==1){
									directionCount=Integer.parseInt(result.getResponseStr());
								}
								SPTools.getInstance().saveSetValue("directionCount", directionCount);
							} catch (Exception e) {
								e.printStackTrace();
								SPTools.getInstance().saveSetValue("directionCount", 4);
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError volleyError) {
							// A network or server error also falls back to 4.
							SPTools.getInstance().saveSetValue("directionCount", 4);
						}
					});
			
		
		} catch (Exception e) {
			// This covers failures while building or sending the request, such as reading the site
			// name.
			e.printStackTrace();
			SPTools.getInstance().saveSetValue("directionCount", 4);
		}
	}

	private void delErrorPictures() {
    	// Records with rdStatus = 1 are the ones cleaned up here. Their files are deleted first,
    	// while the paths can still be read from the records, and then the records are removed in
    	// one delete.
    	List<GlobalAttachmentEntity> list = LocalImgLogic.queryImgs("rdStatus = 1");
		if(list == null || list.size() ==0){
			return ;
		}
		
		try {
			Log.e("KJ", "inner AlarmReceiver onReceive......list.size():"+list.size());
			for(GlobalAttachmentEntity glob : list){
				// Records with no local path delete no file, but their rows are still removed by
				// the bulk delete below.
				if(!StringUtils.isEmpty(glob.getLocalPath())){
					File file = new File(glob.getLocalPath());
					if(file.exists()){
						file.delete();
					}
				}
			}
			
			//删除数据库记录
			LocalImgLogic.delUploadImgs("rdStatus = 1");
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * This does the same cleanup for upload-picture records. Their photoUrl holds comma-separated
	 * file paths, so "a.jpg,b.jpg" deletes two files before the matching rows are removed.
	 */
	private void delOpertionPictures() {
    	List<UpPictureEntity> list = LoadAndUnloadUploadImageLogic.queryImgs("rdStatus = 1");
		if(list == null || list.size() ==0){
			return ;
		}
		
		try {
			for(UpPictureEntity glob : list){
				if(!StringUtils.isEmpty(glob.getPhotoUrl())){
					String [] urls = glob.getPhotoUrl().split(",");
					for(int i=0;i<urls.length;i++){
						File file = new File(urls[i]);
						if(file.exists()){
							file.delete();
						}
					}
				}
			}
			
			//删除数据库记录
			LoadAndUnloadUploadImageLogic.delUploadImgs("rdStatus = 1");
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
