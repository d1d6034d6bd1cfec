package com.zoho.security.agent.error;

import com.zoho.security.util.error.ErrorCode;
import com.zoho.security.util.error.GeneralException;

/**
 * The exception oject of WAF Agent
 **/
public class WAFAgentException extends GeneralException {
	
	/**
	 * The enum constant of WAF Agent error code
	 *
	 */
	public static enum WAFAgentErrorCode implements ErrorCode {
		
		/** This error can be thrown while schedule agent main task already scheduled */
	    AGENT_TASK_SCHEDULED_ALREADY("AGENT_TASK_SCHEDULED_ALREADY"),
	    
	    /** This error can be thrown while schedule agent main task not scheduled */
	    AGENT_TASK_NOT_SCHEDULED("AGENT_TASK_NOT_SCHEDULED"),
	    
	    /** This error can be thrown while system api_auth_key not configured */
	    SYSTEM_AUTH_KEY_NOT_CONFIGURED("SYSTEM_AUTH_KEY_NOT_CONFIGURED"),
	    
	    /** This error can be thrown while system api_auth_key initialization failed */
	    SYSTEM_AUTH_KEY_INITIALIZATION_FAILED("SYSTEM_AUTH_KEY_INITIALIZATION_FAILED"),
	    
	    /** This error can be thrown while system generate token for portal api failed */
	    SYSTEM_AUTH_TOKEN_GENERATION_FAILED("SYSTEM_AUTH_TOKEN_GENERATION_FAILED"),
	    
	    /** This error can be thrown while agent v0Agent initialisation failed */
	    AGENT_V0_INITIALISATION_FAILED("AGENT_V0_INITIALISATION_FAILED"),
	    
	    /** This error can be thrown while the format is not supported */
	    UNSUPPORTED_FORMAT("UNSUPPORTED_FORMAT"),
	    
	    /** This error can be thrown while tarce_id_generator initialisation failed */
	    TRACE_ID_GENERATOR_INITIALIZED_FAILED("TRACE_ID_GENERATOR_INITIALIZED_FAILED"),
	    
	    /** This error can be thrown while agent fresh init failed */
	    AGENT_HEARTBEAT_FRESH_INIT_FAILED("AGENT_HEARTBEAT_FRESH_INIT_FAILED"),
	    
	    /** This error can be thrown while the agent heartbeat disable for invalid time */
	    INVALID_HEARTBEAT_DISABLE_TIME("RECEIVED_INVALID_DISABLE_TIME"),
	    /** This error can be thrown while clearing cached API records */
	    CACHE_FILE_DELETION_FAILED("CACHE_FILE_DELETION_FAILED");
	    
		/**
		 * Every code carries the same status, 400, because the constructor sets it for all
		 * constants.
		 */
		private final int statusCode;
		private final String message;
		private final String localizedMessage;

		/**
		 * Constructor to initiate WAFAgentErrorCode detail
		 * 
		 * @param message Error message
		 */
		WAFAgentErrorCode(String message) {
			this.statusCode = 400;
			// The localized message is always the constant name, while the message is the
			// constructor argument. They differ only for INVALID_HEARTBEAT_DISABLE_TIME, whose
			// message is "RECEIVED_INVALID_DISABLE_TIME".
			this.localizedMessage = name();
			this.message = message;
		}

		/**
		 * Get Error code
		 * 
		 * @return {@link Integer}
		 */
		@Override
		public int getStatusCode() {
			return this.statusCode;
		}

		/**
		 * Get Error message
		 * 
		 * @return {@link String}
		 */
		@Override
		public String getMessage() {
			return this.message;
		}

		/**
		 * Get localized Error message
		 * 
		 * @return {@link String}
		 */
		@Override
		public String getLocalizedMessage() {
			return this.localizedMessage;
		}
	}

	/**
	 * Every constructor passes its arguments straight to GeneralException without adding its own
	 * handling.
	 */
	public WAFAgentException(ErrorCode errorCode) {
		super(errorCode);
	}

	public WAFAgentException(ErrorCode errorCode, Throwable cause) {
		super(errorCode, cause);

	}

	public WAFAgentException(ErrorCode errorCode, String message, Throwable cause) {
		super(errorCode, message, cause);
	}

}
