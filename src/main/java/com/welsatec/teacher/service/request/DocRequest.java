/*
 * Builds the growth archive HTTP calls. Most methods put their arguments into a map and turn it
 * into a body with Util.setRequest. They then queue a POST through Request to
 * Variable.SERVER_SOFT_URL plus an endpoint path, and errors and replies reach the caller's
 * Handler. addGrowthArchive instead posts straight through AsyncHttpClient to a
 * ResponseHandlerInterface, because it may carry image files. No method returns a result; replies
 * arrive asynchronously.
 */
package com.welsatec.teacher.service.request;

import android.content.Context;
import android.os.Handler;

import com.welsatec.teacher.fusion.Variable;
import com.welsatec.teacher.util.Util;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;

/**
 * 
 * 功能说明：成长档案请求
 */
public class DocRequest {

	/**
	 * 获取成长档案列表
	 * @param teacherId
	 * @param classId
	 * @param pageIndex
	 * @param pageSize
	 */
	public void getGrowthArchiveList(int teacherId,int classId,int pageIndex,int pageSize,Handler handler) {
		// The map keys become the field names Util.setRequest writes into the body, so they have
		// to match what the endpoint expects. pageIndex and pageSize pass through unchanged.
		Map<String, Object> body = new HashMap<String, Object>();
		body.put("teacherId", teacherId);
		body.put("classId", classId);
		body.put("pageIndex", pageIndex);
		body.put("pageSize", pageSize);
		String writeBody = Util.setRequest(body);
		String interfaceMethod = "/teacher/getGrowthArchiveList";

		String name = Variable.SERVER_SOFT_URL + interfaceMethod;
		Request request = new Request(name);
		request.setHandler(handler);
		// Request queues the task only when a handler has been set, which is why setHandler comes
		// first. Variable.HTTP_TIMEOUT is handed to the task as its time stamp.
		request.sendPostRequest(writeBody, Variable.HTTP_TIMEOUT);
	}
	
	/**
	 * 点赞成长档案列表
	 * @param teacherId
	 * @param batchNo
	 */
	public void addGrowthArchivePraise(String teacherId,String batchNo,Handler handler) {
		Map<String, Object> body = new HashMap<String, Object>();
		body.put("teacherId", teacherId);
		body.put("batchNo", batchNo);
		String writeBody = Util.setRequest(body);
		String interfaceMethod = "/teacher/addGrowthArchivePraise";

		String name = Variable.SERVER_SOFT_URL + interfaceMethod;
		Request request = new Request(name);
		request.setHandler(handler);
		request.sendPostRequest(writeBody, Variable.HTTP_TIMEOUT);
	}

	/**
	 * 
	 * 根据班级id获取班级下孩子列表
	 * 
	 * @param classId
	 * @param handler
	 */
	public void getChildByClassId(String classId, Handler handler) {
		Map<String, Object> body = new HashMap<String, Object>();
		body.put("classId", classId);
		String writeBody = Util.setRequest(body);
		String interfaceMethod = "/teacher/getChildByClassId";

		String name = Variable.SERVER_SOFT_URL + interfaceMethod;
		Request request = new Request(name);
		request.setHandler(handler);
		request.sendPostRequest(writeBody, Variable.HTTP_TIMEOUT);
	}
	
	/**
	 * 
	 * 获取成长档案详细信息详细信息
	 * 
	 * @param teacherId
	 * @param teacherArchiveId
	 * @param handler
	 */
	public void getGrowthArchiveDetail(String teacherId, String teacherArchiveId,Handler handler) {
		Map<String, Object> body = new HashMap<String, Object>();
		body.put("teacherId", teacherId);
		body.put("teacherArchiveId", teacherArchiveId);
		String writeBody = Util.setRequest(body);
		String interfaceMethod = "/teacher/getGrowthArchiveDetail";

		String name = Variable.SERVER_SOFT_URL + interfaceMethod;
		Request request = new Request(name);
		request.setHandler(handler);
		request.sendPostRequest(writeBody, Variable.HTTP_TIMEOUT);
	}
	
	
	/**
	 * 删除成长档案
	 * @param batchNo
	 * @param handler
	 */
	public void deleteGrowthArchive(String batchNo, Handler handler) {
		Map<String, Object> body = new HashMap<String, Object>();
		// Only the batch number identifies what is deleted; no teacher id is sent.
		body.put("batchNo", batchNo);
		String writeBody = Util.setRequest(body);
		String interfaceMethod = "/teacher/deleteGrowthArchive";

		String name = Variable.SERVER_SOFT_URL + interfaceMethod;
		Request request = new Request(name);
		request.setHandler(handler);
		request.sendPostRequest(writeBody, Variable.HTTP_TIMEOUT);
	}
	
	/**
	 * 删除成长档案照片
	 * @param teacherArchiveAlbumId 
	 * @param handler
	 */
	public void deleteGrowthArchiveAlbum(String teacherArchiveAlbumId, Handler handler) {
		Map<String, Object> body = new HashMap<String, Object>();
		body.put("teacherArchiveAlbumId", teacherArchiveAlbumId);
		String writeBody = Util.setRequest(body);
		String interfaceMethod = "/teacher/deleteGrowthArchiveAlbum";

		String name = Variable.SERVER_SOFT_URL + interfaceMethod;
		Request request = new Request(name);
		request.setHandler(handler);
		request.sendPostRequest(writeBody, Variable.HTTP_TIMEOUT);
	}
	
	/**
	 * 添加评论
	 * @param teacherId
	 * @param batchNo
	 * @param content
	 * @param handler
	 */
	public void addGrowthArchiveComment(String teacherId, String batchNo,String content,Handler handler) {
		Map<String, Object> body = new HashMap<String, Object>();
		body.put("teacherId", teacherId);
		body.put("batchNo", batchNo);
		// The comment text goes into the body as given, with no length or emptiness check here.
		body.put("content", content);
		String writeBody = Util.setRequest(body);
		String interfaceMethod = "/teacher/addGrowthArchiveComment";

		String name = Variable.SERVER_SOFT_URL + interfaceMethod;
		Request request = new Request(name);
		request.setHandler(handler);
		request.sendPostRequest(writeBody, Variable.HTTP_TIMEOUT);
	}
	
	/**
	 * 
	 * 上传成长档案
	 * 
	 * @param teacherId
	 * @param classId
	 * @param childIdList
	 * @param title
	 * @param archiveDesc
	 * @param paths
	 */
	@SuppressWarnings("deprecation")
	public void addGrowthArchive(Context context,String teacherId,
			String classId, List<String> childIdList, String title,
			String archiveDesc, List<String> paths,ResponseHandlerInterface handler) {

		Map<String, Object> body = new HashMap<String, Object>();
		body.put("teacherId", teacherId);
		body.put("classId", classId);
		// Child ids are joined with commas and no trailing separator, so ["3","7"] becomes "3,7",
		// a single id stays as is, and an empty list yields an empty string.
		StringBuffer childIds = new StringBuffer();
		for (int i = 0; i < childIdList.size(); i++) {
			childIds.append(childIdList.get(i));
			if (i != childIdList.size() - 1) {
				childIds.append(",");
			}
		}
		
		body.put("childIds", childIds.toString());
		body.put("title", title);
		// A description that Util.isStringEmpty reports as empty leaves the archiveDesc key out of
		// the body entirely.
		if(!Util.isStringEmpty(archiveDesc)){
			body.put("archiveDesc", archiveDesc);
		}
		
		// hasPic is 1 when the path list has any entries and 0 when it is empty.
		if(paths.size()>0){
			body.put("hasPic", 1);
		}else{
			body.put("hasPic", 0);
		}

		String writeBody = Util.setRequest(body);
		RequestParams params = new RequestParams();
		// The same kind of body the other methods send travels here as the form field named param.
		params.put("param", writeBody);

		try {
			AsyncHttpClient client = new AsyncHttpClient();
			// With paths, the request goes out as form params with attached files. Without them,
			// it goes as a multipart entity holding only param.
			if (paths.size() != 0) {
				for (int i = 0; i < paths.size(); i++) {
					if(!Util.isStringEmpty(paths.get(i))){
						// Each file is keyed by its last path segment, so /sdcard/a/b.jpg is
						// attached as b.jpg. Empty entries and paths with no file on disk are
						// skipped.
						String[] tmp = paths.get(i).split("/");
						String picName = tmp[tmp.length-1];
						if(new File(paths.get(i)).exists())
							params.put(picName, new File(paths.get(i)));
					}
				}
				// AsyncHttpClient timeouts are in milliseconds. 600000 gives uploads with pictures
				// ten minutes, against 120000, two minutes, for the text-only branch.
				client.setTimeout(600000);
				client.post(Variable.SERVER_SOFT_URL+"/teacher/addGrowthArchive", params, handler);
			} else {
				// This branch builds the multipart body by hand, so the post needs the Context
				// overload that takes an entity and a content type.
				MultipartEntity multipartEntity = new MultipartEntity();
				try {
					// The body part is encoded as UTF-8 so that non-ASCII titles and descriptions
					// arrive intact.
					multipartEntity.addPart("param", new StringBody(writeBody,"text/plain", Charset.forName("UTF-8")));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				client.setTimeout(120000);
				client.post(context, Variable.SERVER_SOFT_URL+"/teacher/addGrowthArchive",multipartEntity , "text/plain", handler);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

	}
}
