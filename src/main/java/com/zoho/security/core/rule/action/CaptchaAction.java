/*
 * Defines a rule action that answers an HTTP request with a CAPTCHA. The constructor reads an
 * optional provider name from the action's DataFormat. doAction asks CaptchaProvider to generate
 * and cache a CAPTCHA for that provider, then writes its digest as plain text to the request's
 * response. getData writes the provider name back under the same key, so the action can be
 * serialized again. An input that is not an HttpRequestDefinition, or a write that fails with
 * IOException, ends in a ValidationException with CAPTCHA_ACTION_FAILED.
 */
package com.zoho.security.core.rule.action;

import com.zoho.security.api.captcha.Captcha;
import com.zoho.security.api.captcha.CaptchaProvider;
import com.zoho.security.config.error.ConfigValidationException;
import com.zoho.security.core.rule.Rule;
import com.zoho.security.core.rule.action.error.ActionException;
import com.zoho.security.core.type.def.HttpRequestDefinition;
import com.zoho.security.core.type.def.HttpResponseDefinition;
import com.zoho.security.core.validator.ValidationResult;
import com.zoho.security.core.validator.error.ValidationException;
import com.zoho.security.core.validator.error.ValidatorErrorCode;
import com.zoho.security.util.error.GeneralException;
import com.zoho.security.util.format.DataFormat;
import com.zoho.security.util.format.FormatFactory;

import java.io.IOException;

/**
 * {@link CaptchaAction} is for sending Captcha as Response.
 *
 */
public class CaptchaAction extends Action {
    
    /**
     * This key is used both when reading the provider in the constructor and when writing it in
     * getData.
     */
    private static final String CAPTCHA_PROVIDER_NAME = "CAPTCHA_PROVIDER_NAME";
    
    private CaptchaProvider.CAPTCHA_PROVIDER captchaProviderName;
    
    /**
     * Creates a new instance of CaptchaAction
     * @param data {@link DataFormat} instance
     *
     * @throws ActionException when it occurs
     * @throws ConfigValidationException when it occurs
     */
    public CaptchaAction(DataFormat data) throws ActionException, ConfigValidationException {
        super(data);
        // The provider name is optional. When it is absent the field stays null, and doAction then
        // passes that null to generateAndCacheCAPTCHA.
        String captchaProviderName = data.getString(CAPTCHA_PROVIDER_NAME);
        if(captchaProviderName != null){						
            // valueOf accepts only an exact enum constant name. Any other string throws
            // IllegalArgumentException out of the constructor.
            this.captchaProviderName = CaptchaProvider.CAPTCHA_PROVIDER.valueOf(captchaProviderName);
        }
    }   
    
    @Override
    public void doAction(Object input, Rule rule, ValidationResult result) throws GeneralException {
        if(input instanceof HttpRequestDefinition) {
            HttpRequestDefinition request = (HttpRequestDefinition) input;
            Captcha captcha = CaptchaProvider.generateAndCacheCAPTCHA(this.captchaProviderName);
            HttpResponseDefinition response = request.getResponse();
            try {
                response.setContentType("text/plain");
                response.getWriter().println(captcha.getCaptchaDigest());
            } catch (IOException e) {
                // The IOException is attached as the cause, so the failed write can still be
                // traced.
                throw new ValidationException(ValidatorErrorCode.CAPTCHA_ACTION_FAILED).setCause(e);
            }
		}	else {
                    // Any input type other than an HTTP request fails with the same error code,
                    // but without a cause.
                    throw new ValidationException(ValidatorErrorCode.CAPTCHA_ACTION_FAILED);
		}
    }
    public CaptchaProvider.CAPTCHA_PROVIDER getCaptchaProviderName(){
        return this.captchaProviderName;
    }
    
    @Override
    public ACTION_TYPE getType() {
        return ACTION_TYPE.CAPTCHA;	
    }
    
    @Override
    public DataFormat getData(FormatFactory formatter){
        DataFormat data = super.getData(formatter);
        // The enum value is put as is, possibly null, under the key the constructor reads.
        data.put(CAPTCHA_PROVIDER_NAME, this.captchaProviderName);
        return data;
    }
}
