/*
 * Holds the wrapper's fixed settings: asset file names, the feature-config decryption key, status
 * and mode strings, timing limits and token keys. It also holds mutable store product ids and a
 * shop id, which initProductIds fills in. initProductIds reads FeatureConfig's parsed tracking
 * type, so it must run after FeatureConfig.load. Called earlier, the tracking type is still "",
 * isTitan is false and the non-kids branch is taken.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.interfaceconfig;

public class AppConfig {
	public static final String SEALED_PAYLOAD_A = "esuMrYT8R4X6THAOqT6/Ow==";
	public static final String SEALED_PAYLOAD_B = "64wtta8f20CVPmUiMjG/V1SFY3WLlbOliHBikb50gJ2ZdwOU2ZLsrx4Wsnf6ja0c6axNM0oEZSMtll3mghsYvYFv06SAeIKFUm5Q6QiEJumdnkDygfQij5qUy76nHLYI4kUEegdQ6Z1b8g5TjV7Viwy3lqo9a12/l+P1XpLc5xtl67+v7CTFEIX7H9kys99p+kAiR799YPF9bHpZvLH7nYMh4lc4quyXqXC+y++Tzg08Y23JLX6+7tiXmytbpS178grpzz77/Z+JwGp60wLkBH5o1C6XuW4QTqWmQ9K/c2MOtcr1CAFUbSWLUK/HxNdSGI0aAp5zb6Eus+gTtisT32VbMShT9GY1izlPi0Vw7v0uqUvbPW0NjYHIaRMgBWzfCkJvUwxkdn86fK2eHCLVAXOCm3vwzkX92r+zAJxTmhUNkIvBUR2xt3qqZgKCC/uzy6TeqQ0TsSzqCDL0G/9QW+dHqUQXHr0WjFXR3rvV889EfVKndCx7J4qE7tmk/dbjjaddW3OkZz5Qn+QA2zQtqPIaNKq/2FIT+SK5D9sAd399vHxdJjxwkVj8h1LQKH4jrX9uoE2VI2wF0U+iszpsqc2M7PyTnNtJNHmN7yGHljG4bM8RZXAWAp4axas05V48gN1s/UFTdxDGm468b1youiCC9Fnrj86Y2cW8t1s0XPbkQEpGQKVQrWIVWdtrlN/phFCPUCCpbLwxnvniA+VMiDzzavoj75fwYvHwGXd52YB/7J9uahXMheCNHIJqvoWaAngTK4np7wQWofaHoDy2OQvwhbOiG8J97Jb1BBw4Muh513cFCvSQBtDc8MQxxKp8W9WDN0p4sRWDddtTHDM3scNMGVLSoPtcPILFJr0CnTtnc3uHoPT3GHY15O3X4zgKzjEmgXeUJgUMoI9d7oVSyu+INk8bg0FOCE6G/mfHrDGSmknm0UCruBx3nv1SHAdNnFPD7jZeuw6mrwzvykXhgbfJ/XXKE+fXN5vZpf2j3qeET7Y7LBlWqu/qMbiI53ps7NpkOyHsigCLfE0ODNq07zefVMWqzhepe09IMmobg97qNnIB4JzCEjivLU2fKz0D72nmyDbyn3vRKG2nToJuoZzDQMxlqJ1nBkGyoLBaN7q62vX78xKew56OVJyv4Hx4lrqJ/iWlcyXIeMWBoLbIVTiek0+5fF+4UKC5L6odQM8VGWpqZe1rP9ncufyn9JkJp7SXJjXVUzf7P8e8KtvGM/D1wfUmm/9NwCCsqaD+sn68YgOsMbj1Lnp9Vkl8AvMZsppjNKDKHEe87FzfnEoj3NaHHS43cO/NOGnOThKL4v34rroBNePdsexhtWZtzb0TlIor5NnKhwnhoAbN7f//av4w1HA5A1KUc1F/WVVaLO6025N7OGA3vXxtQgP0l0dU6fp9lOxtpmcCd2zOKUFN4nMAPyJ5Jz4EyBs7YFR/rOtHZ/wk2qPrFx4rng47NnX6Av5mxFnqZmzktPS8pX0J/x2yu4C4PngCFiUGTapIpmnkcC1bk6J7WNxM4bukXoAZI+hk4hlCRXmFpTbZCowCWZQmY2vPFXFvVgDWfH19reuXDwHd5IGV1BfM1gPGhpbmhvZrEotjcWRP63dHSWgSyqaBDOZotXoXyPUdM8fP5Y1pzZ65PMS5GUykaQoSdrjF+dWDw6u3CbsN7XptETbc0aGHIJ9yIoFOlOCRNHn/sE7VmPQm0q57dRvu3lTmAShCwvMkC0i+02HQgml3aZP7EAGnVhGwJEw/4NAWR3+wo6Gnp3uJ+8BITZ+cJ8cxWkXWbj6Mw2m13MrcFEW+fotNYrwyhIm4fTiPEsmDAmruzbQdUPuHLR9LjM0BqEMyYqkiv5L6gp1haoIGaS3fDndASoDd/WG/dF7dmHaDfzeCknDKCV2SNF/Yg94PcJ+7ODjTywC+eDgg6XsMp1C4dgG0gdB9WxKDT4G/txA/eyCzGlTgA4rRocoTs59Sj6geIO0I5l+9pXMd+SIjdyF3p5g1ZyKsd1TE5uOfBpPAmMwtdwBs6sSp1TaFOuqflSD0HuwMw9m4/o2ll1lC6H/Pk4T1a2l2ASKERv5RSU5Sgm5jPW7+hkAAkzy7EXHP959MCG7u9V2Hznyo5wbp0faRHzHV+y+R7IXiQZG33mDORWJGc8n335DMn91iEpFEFG1UjluKHQPhmqGNrs6VSYlo0Qhno06bvWhR6+Lpl6BWbiBU1TUeiR/DKuPyCXnLnot1cRiXO+1Lena1V/0wmBh7+XEon8RFPo+h+dpO55Nhhewu4qc=";
	public static final String SEALED_PAYLOAD_C = "ffIMIxeGLyjSvd5P0w/ZtJ0gmkC1/AmE32A5psn8TWCeO3F7XC/Fhus19xi2VfMwQpikWb9Ldr7prxENx7jHHXwA2MudD/miH3pgDKJrOMOGahEhJJVTjIzksSLm8Cky62joi9bU/EEH60pVqKMAEfHgakCeNMIhZHslv1xWCHNS8g5CFPBe7dmCPO+SGz4swN0VjJtzIP8nzCq9BwYavsF2HQrCC5uOs2wYMivO7XRh0NzSUkx5nCMYxaiCn1FXUqdInw0HW0zftv1M4LercmrW2DPXRDT46mcejEldru+xS3UxZWLSAYAG0g3OqTWydO39eC1apI2NaLx85qpWznJb5palMp6Da5KOUJBXPTsAnoFR/2mHk29H/RAkBdJCQ06fAsvfli4JkxW7K6Waoh/GQc1R4/JPL5Hr6s/PcnlfxF5Yo1mMKfN2UPediLwEc1UgqmUqo4Wo8aq2UYtLvShZCb1q7YN75LyeihzSUrYAxGu7b2YuxO8rkKe6Dc+SbBHWhMIb9MaiRtDf/ZKjJwsxOk/Sboiu9eQlvXD23s3allFdcWHdETpUJaeE8XJ6HwZUy978gaWl+fOBMZcbQ2aKIIm2wBjGAW8+TMzRlPA=";
    
	/**
	 * These fields have no value until initProductIds runs. Until then shopId is null and every
	 * product id is 0.
	 */
	public static String shopId;
	public static int primaryProductId;
	public static int monthlyProductId;
	public static int yearlyProductId;
	public static int lifetimeProductId;
	public static int bonusProductId;
	public static int giftProductId;
	/**
	 * defaultProductId is the only id set before the branch. Non-titan configs keep 51905, and
	 * only the titan branch replaces it with 10003.
	 */
	public static int defaultProductId;
	/**
	 * These status and mode strings are exact literals, so any comparison against them depends on
	 * matching the spelling and case.
	 */
	public static final String statusActive = "active";
	public static final String statusExpired = "expired";
	public static final String statusValid = "valid";
	public static final String statusInvalid = "invalid";
	public static final String modeNormal = "normal";

	public static final String drmVersion = "DRM3";

	/**
	 * 30 * 1000L = 30,000 ms. The L suffix makes the product a long.
	 */
	public static final long networkTimeoutMillis = 30 * 1000L;
	/**
	 * Six days in seconds: 6 * 24 * 60 * 60 = 518,400. It is computed in int and widened to long,
	 * which is safe because it is far below Integer.MAX_VALUE.
	 */
	public static final long maxOfflineSeconds = 6 * 24 * 60 * 60;
	/**
	 * 24 * 60 * 60 * 1000L = 86,400,000 ms. The trailing L keeps the arithmetic in long.
	 */
	public static final long millisPerDay = 24 * 60 * 60 * 1000L;
	public static final long shortDelayMillis = 5000L;
	/**
	 * Unlike the neighbouring timings this field is not final, so code elsewhere may change it at
	 * runtime.
	 */
	public static long splashDelayMillis = 3000L;
	public static final int defaultErrorCode = 10001;

	public static final String packageName = "com.solsatra.android.GAND.GloftDMKP";
	public static final String gameTitle = "Kingdoms";

	public static final String platformName = "Android";
	public static final String updateFileName = "update.apk";
	public static final String mainActivityName = "MainActivity";
	public static final String defaultVersion = "1";

	// variable related to game's setting
	public static final String serialKeyFileName = "serialkey.txt";
	/**
	 * The names below are asset paths. FeatureConfig.parseConfig reads the default and main
	 * feature config files by these names.
	 */
	public static final String contentFileName = "content.bin";
	public static final String featureConfigFileName = "gl_wp_feature_config.bin";
	public static final String interfaceConfigFileName = "gl_wp_interface_config.json";
	public static final String featureConfigDefaultFileName = "gl_wp_feature_config_default.bin";
	public static final String interfaceConfigDefaultFileName = "gl_wp_interface_config_default.json";
	public static final String introVideoFile = "gl_wp_intro.mp4";
	/**
	 * FeatureConfig.parseConfig passes this key to AesCipher.decrypt for both feature config
	 * assets before parsing them as JSON.
	 */
	public static final String decryptionKey = "YOUR_CONFIG_DECRYPTION_KEY";
	public static final String startActivityClass = "com.solsatra.android.GAND.GloftDMKP.Start";
	public static final String basePackageName = "com.solsatra.android.GAND.GloftDMKP";
	public static final String wrapperName = "wrapper";
	
	public static final String tokenValidateKey = "AYCE_GLOBAL_GLSUBS_TOKEN_VALIDATE";
	public static final String tokenRenewKey = "AYCE_GLOBAL_GLSUBS_TOKEN_RENEW";

	/**
	 * Picks one of three id sets: the titan tracking type, "kids" (case ignored), or anything
	 * else, including an empty type. The kids set and the fallback set differ only in
	 * primaryProductId and shopId. For example, trackingType "KIDS" gives primaryProductId 319319,
	 * while "" gives 303609. Calling this again overwrites every id the chosen branch assigns.
	 */
	public static void initProductIds() {
		defaultProductId = 51905;
		// Titan
		if (FeatureConfig.isTitan()) {
			primaryProductId = 10001;
			defaultProductId = 10003;
			monthlyProductId = 10006;
			yearlyProductId = 10005;
			lifetimeProductId = 10004;
			bonusProductId = 10007;
			giftProductId = 10008;
			shopId = "YOUR_SHOP_CLIENT_ID";
		}
		// Glot('kids' and other tracking type)
		else {
			// getTrackingType cannot return null here. The field starts as "" and is only replaced
			// by JSONObject.getString results.
			if (FeatureConfig.getTrackingType().equalsIgnoreCase("kids")) {
				primaryProductId = 319319;
				monthlyProductId = 303610;
				yearlyProductId = 303611;
				lifetimeProductId = 303612;
				bonusProductId = 356392;
				giftProductId = 356393;
				shopId = "YOUR_KIDS_SHOP_CLIENT_ID";
			} else {
				primaryProductId = 303609;
				monthlyProductId = 303610;
				yearlyProductId = 303611;
				lifetimeProductId = 303612;
				bonusProductId = 356392;
				giftProductId = 356393;
				shopId = "YOUR_SHOP_CLIENT_ID";
			}
		}

	}
}
