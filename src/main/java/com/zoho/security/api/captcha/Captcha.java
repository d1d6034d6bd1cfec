/*
 * Holds a captcha's answer string, the digest used as its cache key and the provider that renders
 * and verifies it, all set once by the constructor.
 */
package com.zoho.security.api.captcha;

public class Captcha
{
  private String captchaDigest;
  private String captchaString;
  private CaptchaProvider captchaProvider;

  public Captcha(String captchaDigest, String captchaString, CaptchaProvider captchaProvider)
  {
    this.captchaDigest = captchaDigest;
    this.captchaString = captchaString;
    this.captchaProvider = captchaProvider;
  }

  public String getCaptchaDigest()
  {
    return this.captchaDigest;
  }

  public String getCaptchaString()
  {
    return this.captchaString;
  }

  public CaptchaProvider getCaptchaProvider()
  {
    return this.captchaProvider;
  }
}
