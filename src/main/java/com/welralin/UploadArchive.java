/*
 * Keeps a record of each upload as a JSON file in the app's files directory, named by its upload
 * UUID and paired with a same-named .mp4 there. getMissingUploads collects the JSON names that
 * have a matching .mp4 and drops those whose UUID matches a finished upload. It then parses each
 * remaining file into an Upload marked "upload error", skipping files that fail to read or lack a
 * required key. delete removes one upload's JSON file, and getUploadAsJSONString builds an
 * indented JSON form of an Upload. All paths are resolved against getFilesDir of the context given
 * at construction.
 */
package com.welralin;

import android.content.Context;

import com.welralin.common.debugger.DebugOutput;
import com.welralin.sparkhireapilib.models.upload.Upload;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadArchive {
	public static final String TAG = UploadArchive.class.getSimpleName();
	private DebugOutput debugOutput = new DebugOutput();
	private Context mContext;
	
	public UploadArchive(Context context) {
		super();
		this.mContext = context;
	}
	
	/**
	 * Writes the nine Upload fields with 4-space indentation. On JSONException it returns the
	 * exception message in place of JSON, so a caller gets a String either way.
	 */
	private String getUploadAsJSONString(Upload upload) {
		debugOutput.LogDebug(mContext, TAG, "getUploadAsJSONString");
		try {
			JSONObject uploadAsJSONObject = new JSONObject();
			uploadAsJSONObject.put("uploadUuid", upload.getUploadUuid());
			uploadAsJSONObject.put("uploadInterviewUuid", upload.getUploadInterviewUuid());
			uploadAsJSONObject.put("uploadId", upload.getUploadId());
			uploadAsJSONObject.put("uploadFileLocation", upload.getUploadFileLocation());
			uploadAsJSONObject.put("company", upload.getCompany());
			uploadAsJSONObject.put("question", upload.getQuestion());
			uploadAsJSONObject.put("uploadType", upload.getUploadType());
			uploadAsJSONObject.put("uploadStatus", upload.getUploadStatus());
			uploadAsJSONObject.put("uploadThumb", upload.getUploadThumb());
			String uploadAsJSONString = uploadAsJSONObject.toString(4);
			debugOutput.LogDebug(mContext, TAG, "returning : " + uploadAsJSONString);
			return uploadAsJSONString;
		} catch (JSONException jsonex) {
			debugOutput.LogDebug(mContext, TAG, jsonex.getLocalizedMessage());
			return jsonex.getLocalizedMessage();
		}
	}
	
	public void delete(Upload upload) {
		// Builds the same <filesDir>/<uploadUuid>.json path that getAllValidJSONFiles lists. Only
		// the JSON file is removed; the paired .mp4 stays. File.delete returns false rather than
		// throwing when the file is absent.
		String fileLocation = mContext.getFilesDir().getAbsolutePath() + "/" + upload.getUploadUuid()  +".json";
		boolean successful = new File(fileLocation).delete();
		debugOutput.LogDebug(mContext, TAG, "delete successful: " + successful);
	} 
	
	/**
	 * Result holds only uploads with a JSON and .mp4 pair on disk whose UUID is not among
	 * finishedUploads. With an empty finishedUploads, every valid pair is parsed.
	 */
	public List<Upload> getMissingUploads(List<Upload> finishedUploads) {
		List<String> allFileNames = getAllValidJSONFiles();
		for (Upload thisUpload : finishedUploads) {
			String uploadUuid = thisUpload.getUploadUuid();
			// remove(Object) drops only the first equal entry. Names are cut at the first dot, so
			// "a.json" and "a.b.json" both give "a", and one of them can survive.
			if (allFileNames.contains(uploadUuid)) {
				allFileNames.remove(uploadUuid);
			}
		}
		//at this point all filenames left in the list are missing or bad
		List<Upload> missingUploadArchives = new LinkedList<Upload>(); 
		for (String fileName : allFileNames) {
			// The name is rebuilt as name + ".json", so a file listed as "x.y.json" is read back
			// as "x.json".
			JSONObject jsonObj = readJSONFile(fileName + ".json");
			// readJSONFile returns null for unparsable content, including the empty string
			// readFromFile returns when a read fails.
			if (jsonObj == null) {
				continue;
			}
			
			try {
				String uploadUuid = jsonObj.getString("uploadUuid");
				String uploadInterviewUuid = jsonObj.getString("uploadInterviewUuid");
				String uploadId = jsonObj.getString("uploadId");
				String company = jsonObj.getString("company");
				String question = jsonObj.getString("question");
				String uploadType = jsonObj.getString("uploadType");
				String fileLocation = jsonObj.getString("uploadFileLocation");
				String thumbnail = jsonObj.getString("uploadThumb");
				// required fields; a missing one marks the archive as unusable
				jsonObj.getString("currentChunk");
				jsonObj.getString("numberOfChunks");
				jsonObj.getString("fileLength");
				// The stored uploadStatus is not read; every archive returned here is reported as
				// "upload error".
				String status = "upload error";
				Upload thisUpload = new Upload(uploadUuid, uploadInterviewUuid,
						  uploadId, company, 
						  question, fileLocation, uploadType, status,
						  thumbnail);
				missingUploadArchives.add(thisUpload);
			} catch (JSONException jse) {
				// A file with a missing key is logged and skipped; the loop moves on to the next
				// name.
				jse.printStackTrace();
				debugOutput.LogDebug(mContext, TAG, jse.toString());
			}
				
		}
		return missingUploadArchives; 
		
	}
	
	// names (without extension) of .json files that have a matching .mp4
	private List<String> getAllValidJSONFiles() {
		List<String> json = new LinkedList<String>();
		List<String> mp4 = new LinkedList<String>();
		
		String archivePath = mContext.getFilesDir().getAbsolutePath();
		String[] allFilesInDir = new File(archivePath).list(); 
		// File.list returns null when the path is not a readable directory; that case yields an
		// empty list.
		if (allFilesInDir==null) return new LinkedList<String>();
		else {
			for (String fileName : allFilesInDir) {
				// Both helpers split on every dot. For example, "abc.mp4" gives name "abc" and
				// extension "mp4", while a name with no dot gives itself as both.
				String filenameWithoutExtension = getFilenameWithoutExtension(fileName);
				String extension = getFileExtension(fileName);
				if (extension.equals("json")) {
					json.add(filenameWithoutExtension);
				} else if (extension.equals("mp4")) {
					mp4.add(filenameWithoutExtension);
				}
			}
			
			List<String> validJSONFiles = new LinkedList<String>();
			for (String jsonFilenameWithoutExtension : json) {
				// LinkedList.contains is a linear scan, so pairing costs about json × mp4
				// comparisons.
				if (mp4.contains(jsonFilenameWithoutExtension)) {
					validJSONFiles.add(jsonFilenameWithoutExtension);
				}
			}
			
			return validJSONFiles;
		}
	}
	
	private String getFilenameWithoutExtension(String filename) {
		String[] filesplit = filename.split("\\.");
		// A leading-dot name such as ".json" splits into ["", "json"], which gives an empty name.
		return filesplit[0];
	}
	
	private String getFileExtension(String filename) {
		String[] filesplit = filename.split("\\.");
		return filesplit[filesplit.length - 1];
	}
	
	
	private JSONObject readJSONFile(String filename) {
		
		String buffer = readFromFile(filename);
		JSONObject json = null;
		try {
			json = new JSONObject(buffer);
		} catch (JSONException je) {
			je.printStackTrace();
			debugOutput.LogDebug(mContext, TAG, je.toString());
		}
		return json;
	}
	
	private String readFromFile(String fileName) {
		String archivePath = mContext.getFilesDir().getAbsolutePath();
		File file = new File(archivePath + "/" + fileName);
		String ret = "";
		try {
			FileInputStream fis = new FileInputStream (file);
			InputStreamReader isr = new InputStreamReader(fis);
			BufferedReader bufferedReader = new BufferedReader(isr);
			StringBuilder sb = new StringBuilder();
			String line=null;
			// readLine strips line breaks, so lines are joined with no separator. The indented
			// output of getUploadAsJSONString still parses because its breaks fall between tokens.
			while ((line = bufferedReader.readLine()) != null) {
			    sb.append(line);
			}
			fis.close();
			ret = sb.toString();
		} catch (Exception ex) {
			ex.printStackTrace();
			debugOutput.LogDebug(mContext, TAG, ex.toString());
		}
		return ret;
	}
}
