package com.zoho.security.antifraud.reputation;

import com.adventnet.iam.security.SecurityUtil;
import com.zoho.security.agent.HttpCall;
import com.zoho.security.internal.util.SASConfigUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mutable holder for one user's details. It sends either a phone-validation event (checkSpam) or a
 * single abuse complaint (reportUser) to the internal antispam service, using the fields set
 * beforehand.
 */
public class AFUserReputation {
	
	private static final long serialVersionUID = 1L;
	
	public enum SpamReportType {
		SCAM,
		SPAM,
		ABUSE;
	}
	
	private static final Logger LOGGER = Logger.getLogger(AFUserReputation.class.getName());
	
	private static final String PROTOCOL = "https://";
	
	/**
	 * Read once when the class loads. Every request URL is built from this host, so a later config
	 * change is not seen until the class is reloaded.
	 */
	private static final String ANTISPAM_DOMAIN = SASConfigUtil.getString("antispam.mailwatch.internal.domain");
	/**
	 * Used by getConnectionTimeout whenever setConnectionTimeout has not been called.
	 */
	private static final int DEFAULT_CONNECTION_TIMEOUT = 500;
	

	private String projectAppKey;
	private String reporter;
	private String reported;
	private String phone;
	private String ip;
	private String userAgent;
	private String deviceId;
	private boolean isBusinessAccount;
	private boolean isVerifiedAccount;
	private SpamReportType reportType;
	private String reportReason;
	/**
	 * Boxed so that "never set" stays null. reportUser then leaves TIME out of the complaint.
	 */
	private Long reportTimestamp;
	/**
	 * Defaults to the moment this object was constructed, not when a request is sent.
	 */
	private long eventTimestamp = System.currentTimeMillis();
	/**
	 * Boxed so that "never set" stays null and BLOCKED is left out of the complaint, rather than
	 * being sent as false.
	 */
	private Boolean isBlockedByReporter;
	private String locale;
	private String deviceTimezone;
	private String connectionType;
	/**
	 * Null means fall back to DEFAULT_CONNECTION_TIMEOUT.
	 */
	private Integer connectionTimeout;
		
	public String getProjectAppKey() {
		return projectAppKey;
	}
	/**
	 * @param projectAppKey the projectAppKey to set
	 */
	public void setProjectAppKey(String projectAppKey) {
		this.projectAppKey = projectAppKey;
	}

	/**
	 * @return the ip
	 */
	public String getIp() {
		return ip;
	}
	/**
	 * @param ip the ip to set
	 */
	public void setIp(String ip) {
		this.ip = ip;
	}
	
	/**
	 * @return the userAgent
	 */
	public String getUserAgent() {
		return userAgent;
	}
	/**
	 * @param userAgent the userAgent to set
	 */
	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}
	
	/**
	 * @param reporter the reporter to set
	 */
	public void setReporter(String reporter) {
		this.reporter = reporter;
	}

	/**
	 * @return the reporter
	 */
	public String getReporter() {
		return reporter;
	}
	
	/**
	 * @param reported the reported to set
	 */
	public void setReported(String reported) {
		this.reported = reported;
	}
	/**
	 * @return the reported
	 */
	public String getReported() {
		return reported;
	}
	
	/**
	 * @return the deviceId
	 */
	public String getDeviceId() {
		return deviceId;
	}
	/**
	 * @param deviceId the deviceId to set
	 */
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	
	/**
	 * @return the eventTimestamp
	 */
	public long getEventTimestamp() {
		return eventTimestamp;
	}
	/**
	 * @param eventTimestamp the eventTimestamp to set (Default: current time)
	 */
	public void setEventTimestamp(long eventTimestamp) {
		this.eventTimestamp = eventTimestamp;
	}
	
	public boolean isBusinessAccount() {
		return isBusinessAccount;
	}
	public void setBusinessAccount(boolean isBusinessAccount) {
		this.isBusinessAccount = isBusinessAccount;
	}
	
	public boolean isVerifiedAccount() {
		return isVerifiedAccount;
	}
	public void setVerifiedAccount(boolean isVerifiedAccount) {
		this.isVerifiedAccount = isVerifiedAccount;
	}
	
	public SpamReportType getReportType() {
		return reportType;
	}
	public void setReportType(SpamReportType reportType) {
		this.reportType = reportType;
	}
	
	public String getReportReason() {
		return reportReason;
	}
	public void setReportReason(String reportReason) {
		this.reportReason = reportReason;
	}
	
	public boolean isBlockedByReporter() {
		return isBlockedByReporter != null && isBlockedByReporter;
	}
	public void setBlockedByReporter(boolean isBlockedByReporter) {
		this.isBlockedByReporter = isBlockedByReporter;
	}
	
	public String getLocale() {
		return locale;
	}
	/**
	 * @param locale the locale to set
	 */
	public void setLocale(String locale) {
		this.locale = locale;
	}
	
	public String getDeviceTimezone() {
		return deviceTimezone;
	}
	/**
	 * @param deviceTimezone the deviceTimezone to set
	 */
	public void setDeviceTimezone(String deviceTimezone) {
		this.deviceTimezone = deviceTimezone;
	}
	
	public String getConnectionType() {
		return connectionType;
	}
	/**
	 * @param connectionType the connectionType to set
	 */
	public void setConnectionType(String connectionType) {
		this.connectionType = connectionType;
	}
	
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getPhone() {
		return phone;
	}
	
	/**
	 * This method will return the API response to validate user's reputation (phone validation event)
	 * @return JSONObject - Return an empty JSONObject when no response is received
	 */
	public JSONObject checkSpam() {

		// Only these four fields are sent for a phone-validation event. Report fields, locale and
		// account flags are not part of it.
		JSONObject eventData = new JSONObject();
		eventData.put("ip", ip);
		eventData.put("user_agent", userAgent);
		eventData.put("phone", phone);
		eventData.put("device_id", deviceId);
		
		Map<String,String> payload = new HashMap<>();
		// The form payload holds only strings, so the event parameters travel as one serialized
		// JSON string.
		payload.put("event_params", eventData.toString());
		payload.put("event", "phonevalidation");
		payload.put("oncall_result", "true");
		
		String antispamURL = PROTOCOL+ANTISPAM_DOMAIN+"/api/v1/project-apps/"+getProjectAppKey()+"/activity/internal";
		return getAntispamStatus(antispamURL, payload);
	}


	/**
	 * This method will report user spam activity to appropriate action
	 * 
	 * @return JSONObject - Return an empty JSONObject in case of any failures
	 */
	public JSONObject reportUser() {
		
		JSONObject result = new JSONObject();
		try {
			
			JSONObject complaint = new JSONObject();
			// With org.json, putting a null value removes the key, so every unset field is simply
			// missing from the complaint.
			complaint.put("COMPLAINT_TYPE", reportType != null ? reportType.name() : null);
			complaint.put("SOURCE", reporter);
			complaint.put("USER_ID", reported);
			complaint.put("BLOCKED", isBlockedByReporter != null ? String.valueOf(isBlockedByReporter) : null);
			complaint.put("REASON", reportReason);
			complaint.put("IP", ip);
			complaint.put("USER_AGENT", userAgent);
			complaint.put("DEVICE_ID", deviceId);
			complaint.put("TIME", reportTimestamp != null ? String.valueOf(reportTimestamp) : null);

			// The endpoint takes a list of complaints. Exactly one is sent, and only index 0 of
			// the response is read.
			JSONArray complaints = new JSONArray();
			complaints.put(complaint);
			
			Map<String,String> payload = new HashMap<>();
			payload.put("complaints", complaints.toString());
			
			String antispamURL = PROTOCOL+ANTISPAM_DOMAIN+"/api/v1/project-apps/"+getProjectAppKey()+"/abuse/users/internal";
			JSONObject response = getAntispamStatus(antispamURL, payload);
			// An empty response, which also covers any failed call, leaves the result empty.
			if(response != null && response.length() > 0) {
				// A missing "user-complaints" array or an empty one throws here. The catch below
				// then returns the still-empty result.
				JSONArray complaintsRes = response.getJSONArray("user-complaints");
				
				JSONObject first = complaintsRes.getJSONObject(0);
				JSONObject valid = first.optJSONObject("VALID");
				
				String reportId = null;
				String status, action;
				// Without a VALID object nothing is put, so the caller gets an empty result.
				if(valid != null) {
					JSONArray success = valid.optJSONArray("SUCCESS");
					JSONArray failure = valid.optJSONArray("FAILURE");
	
					// SUCCESS is checked before FAILURE. If both have entries, only the first
					// success id is reported.
					if(success != null && success.length() > 0) {
	                    reportId = success.getString(0);
	                    status = "received";
	                    action = "under_review";
	                    
	                } else if(failure != null && failure.length() > 0) {
	                    reportId = failure.getString(0);
	                    status = "failed";
	                    action = "rejected";
	                    
	                } else {
	                	// Neither list has entries: the status is set but report_id is omitted.
	                	status = "invalid";
	                	action = "ignored";
	                }
	
					result.put("status", status);
					result.put("action", action);
					if(reportId != null) {
						result.put("report_id", reportId);
					}
				}
			}
			
		} catch(Exception e) {
			// Every status field is put only after parsing succeeds, so a parse error yields an
			// empty result, never a partial one.
			LOGGER.log(Level.SEVERE, "Exception reportUser", e);
		}
		
		return result;
	}

	/**
	 * This method will return the API response back from the given endpoint
	 * 
	 * @param apiEndPoint
	 *            Antispam API Endpoint
	 * @param payload
	 * 			Post body data for the API
	 * @return Json Object - Return an empty JSONObject when no response is received
	 */
	public JSONObject getAntispamStatus(String apiEndPoint, Map<String,String> payload) {

		// Stays -1 if the call throws before a status is read, so the non-success log below also
		// fires for connection errors.
		int responseCode = -1;
		String response = null;
		try {
			LOGGER.log(Level.INFO, "Antispam api: " + apiEndPoint);
			Map<String, String> headers = new HashMap<String, String>();
			// A fresh signed header is computed on every call.
			headers.put("Authorization", "SystemAuth " + SecurityUtil.sign());
			HttpCall postCall = new HttpCall(apiEndPoint, "POST", payload, headers);
			postCall.setConnectTimeout(getConnectionTimeout());
			responseCode = postCall.getResponseCode();
			response = postCall.getResponse();
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception getAntispamStatus", e);
		}
		
		// Non-2xx responses are only logged. Their body is still parsed and returned, so callers
		// cannot tell an error body from a success by status.
		if (responseCode < 200 || responseCode >= 300) {
			LOGGER.log(Level.SEVERE, "Antispam returned a non-success response. Status Code : {0}, Message : {1}",
					new Object[] { responseCode, response });
		}

		if (response != null) {
			// A body that is not a JSON object, such as an HTML error page, is logged and gives
			// the empty object, as no response does.
			try {
				return new JSONObject(response);
			} catch (JSONException e) {
				LOGGER.log(Level.SEVERE, "Exception getAntispamStatus", e);
			}
		}

		return new JSONObject();
	}

	/**
	 * @return the reportTimestamp, or 0 when none was set
	 */
	public long getReportTimestamp() {
		return reportTimestamp != null ? reportTimestamp : 0;
	}
	/**
	 * @param reportTimestamp the reportTimestamp to set
	 */
	public void setReportTimestamp(long reportTimestamp) {
		this.reportTimestamp = reportTimestamp;
	}
	
	/**
	 * @return the Connection timeout (Default 500)
	 */
	public int getConnectionTimeout() {
		return connectionTimeout != null ? connectionTimeout : DEFAULT_CONNECTION_TIMEOUT;
	}
	/**
	 * @param connectionTimeout the connectionTimeout to set
	 */
	public void setConnectionTimeout(int connectionTimeout) {
		this.connectionTimeout = connectionTimeout;
	}
}
