/*
 * Builds the request for a portrait upload, taking the image either from a file path or from a
 * Bitmap. prepareHeaderPar must run before the bytes are used: for a path-built instance it fills
 * the byte array. It then sets the User-Agent, a PNG content type and a Content-Disposition that
 * carries the upper-cased MD5 of those bytes. getFileData hands out a copy of the same bytes,
 * getExtraInfo adds the a, sdid and ver fields, and getUrl names the upload endpoint.
 */
package com.obtatec.account.sdk.core.vo.httpParVo.macVerify;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.obtatec.account.sdk.core.constants.AccountConstants;
import com.obtatec.account.sdk.core.utils.CommonUtil;
import com.obtatec.account.sdk.core.utils.MD5Util;
import com.obtatec.account.sdk.core.utils.PortraitUtil;
import com.obtatec.account.sdk.itf.utils.LogUtil;
import com.google.gson.annotations.Expose;

import java.io.File;
import java.io.FileInputStream;
import java.io.Serializable;

public class UploadPortraitHttpParVo extends BaseMacVerifyHttpParVo implements
		Serializable {
	private static final long serialVersionUID = -2984171490765109593L;
	@Expose
	private String path;
	@Expose
	private byte file[];

	/**
	 * The byte array stays null here until prepareHeaderPar calls getFile.
	 */
	public UploadPortraitHttpParVo(String appid, String path) {
		this.a = appid;
		this.path = path;
	}
	
	/**
	 * The image is compressed and encoded at once, and path stays null, so getFile later takes its
	 * byte-array branch.
	 */
	public UploadPortraitHttpParVo(String appid, Bitmap bmp) {
		this.a = appid;
		file = CommonUtil.bitmap2Bytes(CommonUtil.compressImage(bmp));
	}

	@Override
	protected String getExtraInfo() {
		// The leading comma lets this be appended after other fields; with appid "100" it yields
		// ,a="100",sdid="…",ver="…".
		String extraInfo = ",a=\"" + a + "\"" + ",sdid=\"" + sdid + "\""
				+ ",ver=\"" + ver + "\"";
		return extraInfo;
	}
	
	@Override
	public byte[] getFileData() {
		// A copy is returned, so callers cannot change the bytes that were hashed for the header.
		int size = file.length; // 取得文件大小（字节数）
		byte[] buffer = new byte[size];
		System.arraycopy(file,0,buffer,0,size);
		return buffer;
	}

	@Override
	public void prepareHeaderPar() {
		// This must come first because getMd5 hashes the array that getFile fills.
		getFile();
		CommonUtil.setUAHeader(headerParams);
		headerParams.put("Content-Type", "image/png");
		headerParams.put("Content-Disposition",
				"inline;md5=" + getMd5().toUpperCase());
	}

	private void getFile() {
		try {
			// The source is compressed into the cache file, decoded back to a Bitmap and
			// re-encoded, so the upload uses the cached, compressed image.
			if (path != null) {
				CommonUtil.compressFile(path,
						PortraitUtil.CACHE_PHONE_POTRAIT_PATH);
				File f = CommonUtil
						.newFile(PortraitUtil.CACHE_PHONE_POTRAIT_PATH);
				FileInputStream in = new FileInputStream(f);
				Bitmap bmp = BitmapFactory.decodeStream(in);
				in.close();
				file = CommonUtil.bitmap2Bytes(bmp);
			} else {
				// The bytes from the Bitmap constructor are written to the cache path, and the
				// array itself is unchanged.
				if (file != null) {
					CommonUtil.savePortraitBitmap(
							PortraitUtil.CACHE_PHONE_POTRAIT_PATH,
							BitmapFactory.decodeByteArray(file, 0, file.length));
					LogUtil.i("UploadPortraitHttpPar has file");

				} else {
					LogUtil.e("UploadPortraitHttpPar photo is null");
				}
			}
		} catch (Exception e) {
			// Failures are only logged, so the array keeps whatever value it had before.
			LogUtil.e(e);
		}

	}

	@Override
	public void prepareBodyPar() {
		super.prepareBodyPar();
	}

	private String getMd5() {
		return MD5Util.getMD5String(file);
	}

	@Override
	public String getUrl() {
		return AccountConstants.URL.UPLOAD_PORTRAIT_URL;
	}

}
