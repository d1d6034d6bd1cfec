package com.zoho.security.api.captcha;

import com.octo.captcha.component.image.backgroundgenerator.UniColorBackgroundGenerator;
import com.octo.captcha.component.image.fontgenerator.RandomFontGenerator;
import com.octo.captcha.component.image.textpaster.RandomTextPaster;
import com.octo.captcha.component.image.wordtoimage.ComposedWordToImage;
import com.octo.captcha.component.word.wordgenerator.RandomWordGenerator;
import com.octo.captcha.engine.image.ListImageCaptchaEngine;
import com.octo.captcha.image.gimpy.GimpyFactory;

import java.awt.Color;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** A gimpy engine whose one factory uses the dimensions {width, height, min font size, max font size}. */
public class CustomCaptchaEngine extends ListImageCaptchaEngine {
    // The super constructor calls buildInitialFactories before this class's fields exist, so the
    // dimensions are handed over per thread, keyed by the constructing thread.
    private static final Map<Thread, int[]> PENDING = new ConcurrentHashMap<>();

    public CustomCaptchaEngine(int[] dimensions) {
        this(handOver(dimensions));
    }

    private CustomCaptchaEngine(Thread constructingThread) {
        super();
    }

    private static Thread handOver(int[] dimensions) {
        PENDING.put(Thread.currentThread(), dimensions.clone());
        return Thread.currentThread();
    }

    @Override
    protected void buildInitialFactories() {
        int[] d = PENDING.remove(Thread.currentThread());
        ComposedWordToImage wordToImage = new ComposedWordToImage(new RandomFontGenerator(d[2], d[3]),
                new UniColorBackgroundGenerator(d[0], d[1], Color.white), new RandomTextPaster(6, 8, Color.black));
        addFactory(new GimpyFactory(new RandomWordGenerator("abcdefgmnpwxy2345678"), wordToImage));
    }
}
