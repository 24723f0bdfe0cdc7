/*
 * Computes and compares certificate fingerprints of Android packages, either for an APK file that
 * is not installed or for a package already on the device. checkPluginValid passes the file path
 * to geMD5Sign. geMD5Sign picks one of two reflection routines over the hidden PackageParser
 * class, by API level, to read the signing certificates, then hashes them into a lowercase hex MD5
 * string. getMD5Sign does the same hashing for an installed package found through PackageManager.
 * getSingInfo hands an installed package's first certificate to parseSignature, which prints its
 * X.509 fields.
 */
package com.yw.game.plugin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.List;

public class SignatureUtil {
    private static String TAG = "SignatureUtil";


    /**
     * 校验插件签名
     */
    public static boolean checkPluginValid(String apkPath, String signature) {
        // An unreadable file, an unsigned package or any reflection failure yields an empty
        // fingerprint, so the check returns false here, as it does for a null expected value.
        String sign = geMD5Sign(apkPath);
        if (TextUtils.isEmpty(sign) || signature == null) {
            return false;
        }
        // The expected value is trimmed and lowercased because geMD5Sign produces lowercase hex
        // with no separators; " 9A0B... " becomes "9a0b..." before comparing, while a value with
        // colons between byte pairs never matches.
        boolean valid = TextUtils.equals(sign, signature.trim().toLowerCase());
        if (valid) {
            Log.e("签名校验","校验通过");
        }
        return valid;
    }


    /**
     * 获取APK的MD5签名
     */
    public static String geMD5Sign(String apkPath) {
        String fingerprintMD5 = "";
        Signature[] signatures = null;
        // Below Lollipop the parser is built with the archive path and parsePackage takes extra
        // arguments, so each API range has its own routine.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            signatures = showUninstallAPKSignaturesAfter21(apkPath);
        } else {
            signatures = showUninstallAPKSignatures(apkPath);
        }
        if (signatures != null) {
            int len = signatures.length;
            // Each signature overwrites the result, so for a package with several signers the
            // returned value is the MD5 of the last one.
            for (int i = 0; i < len; i++) {
                Signature signature = signatures[i];
                MessageDigest digest = null;
                try {
                    // "SHA" selects SHA-1 in the standard providers; the MD5 below is only
                    // computed when this lookup succeeds.
                    digest = MessageDigest.getInstance("SHA");
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                    Log.e("SHA ", e.toString());
                }
                if (digest != null) {
                    digest.update(signature.toByteArray());
                    byte[] digestBytes = digest.digest();
                    StringBuilder fingerprintSHABuilder = new StringBuilder();
                    for (byte digestByte : digestBytes) {
                        // Masking with 0xff maps the signed byte to 0..255 so %02x prints two
                        // digits: byte -1 gives "ff", byte 10 gives "0a".
                        fingerprintSHABuilder.append(
                                String.format("%02x", digestByte & 0xff));
                    }
                    try {
                        // A fresh MD5 digest over the same encoded certificate bytes gives 16
                        // bytes, so the fingerprint is 32 hex characters.
                        digest = MessageDigest.getInstance("MD5");
                    }  catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                        Log.e("MD5 ", e.toString());
                        e.printStackTrace();
                    }
                    digest.update(signature.toByteArray());
                    digestBytes = digest.digest();
                    StringBuilder fingerprintMD5Builder = new StringBuilder();
                    for (byte digestByte :
                            digestBytes) {
                        fingerprintMD5Builder.append(
                                String.format("%02x", digestByte & 0xff));
                    }
                    fingerprintMD5 = fingerprintMD5Builder.toString();
                }
            }
        }
        return fingerprintMD5;
    }


    /**
     * Reads the signing certificates of an APK file through the hidden PackageParser API on
     * Lollipop and later. The package is parsed with GET_SIGNATURES, certificates are collected
     * into the parsed package object, and the array is read back from its fields by name. Any
     * exception, including a missing class or member, makes it return null.
     */
    @SuppressWarnings("unchecked")
    public static Signature[] showUninstallAPKSignaturesAfter21(String apkPath) {
        Signature[] signs = null;
        try {
            Class<?> pkgParserCls = Class.forName("android.content.pm.PackageParser");
            Constructor<?> pkgParserCt = pkgParserCls.getConstructor();
            Object pkgParser = pkgParserCt.newInstance();
            Log.i(TAG, "pkgParser:" + pkgParser.toString());
            DisplayMetrics mDisplayMetrics = new DisplayMetrics();
            mDisplayMetrics.setToDefaults();
            final File sourceFile = new File(apkPath);
            Object pkgParserPkg = null;
            Method mthd_parsePackage = pkgParserCls.getDeclaredMethod("parsePackage", File.class, int.class);
            pkgParserPkg = mthd_parsePackage.invoke(pkgParser, sourceFile, PackageManager.GET_SIGNATURES);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // From Android 9 the certificates are collected with a skipVerify flag and kept
                // in mSigningDetails.
                pkgParserCls.getDeclaredMethod("collectCertificates", pkgParserPkg.getClass(), boolean.class)
                        .invoke(null, pkgParserPkg, false);
                Object signingDetails = pkgParserPkg.getClass().getDeclaredField("mSigningDetails").get(pkgParserPkg);
                signs = (Signature[]) signingDetails.getClass().getDeclaredField("signatures").get(signingDetails);
            } else {
                // Before Android 9 collectCertificates is an instance method taking the flags, and
                // it stores the array in the parsed package's mSignatures field.
                Method mthd_collectCertificates = pkgParserCls.getDeclaredMethod("collectCertificates",
                        pkgParserPkg.getClass(), int.class);
                mthd_collectCertificates.invoke(pkgParser, pkgParserPkg, PackageManager.GET_SIGNATURES);
                Field mSignatures = pkgParserPkg.getClass().getDeclaredField("mSignatures");
                signs = (Signature[]) mSignatures.get(pkgParserPkg);
            }
            // Indexing the first element also rejects a null or empty array: the resulting
            // exception is caught below and the method returns null.
            Log.i(TAG, signs[0].toCharsString());
        } catch (Exception e) {
            e.printStackTrace();
            signs = null;
        }
        return signs;
    }

    /**
     * Pre-Lollipop counterpart: the parser is constructed with the archive path, and parsePackage
     * takes the file, the path, default display metrics and the flags before collectCertificates
     * fills mSignatures. Any failure, including an empty array, returns null.
     */
    @SuppressWarnings("unchecked")
    public static Signature[] showUninstallAPKSignatures(String apkPath) {
        Signature[] signs = null;
        try {
            Class<?> pkgParserCls = Class.forName("android.content.pm.PackageParser");
            Constructor<?> pkgParserCt = pkgParserCls.getConstructor(String.class);
            Object pkgParser = pkgParserCt.newInstance(apkPath);
            Log.i(TAG, "pkgParser:" + pkgParser.toString());
            DisplayMetrics mDisplayMetrics = new DisplayMetrics();
            mDisplayMetrics.setToDefaults();
            final File sourceFile = new File(apkPath);
            Method mthd_parsePackage = pkgParserCls.getDeclaredMethod("parsePackage", File.class, String.class,
                    DisplayMetrics.class, int.class);
            Object pkgParserPkg = mthd_parsePackage.invoke(pkgParser, sourceFile, apkPath, mDisplayMetrics,
                    PackageManager.GET_SIGNATURES);
            Method mthd_collectCertificates = pkgParserCls.getDeclaredMethod("collectCertificates",
                    pkgParserPkg.getClass(), int.class);
            mthd_collectCertificates.invoke(pkgParser, pkgParserPkg, PackageManager.GET_SIGNATURES);
            Field mSignatures = pkgParserPkg.getClass().getDeclaredField("mSignatures");
            signs = (Signature[]) mSignatures.get(pkgParserPkg);
            Log.i(TAG, signs[0].toCharsString());
        } catch (Exception e) {
            e.printStackTrace();
            signs = null;
        }
        return signs;
    }


    /**
     * 获取应用程序签名密钥MD5
     */
    @SuppressLint("PackageManagerGetSignatures")
    public static String getMD5Sign(Context context ,String apkPath) {
        // The string argument is looked up as the package name of an installed app, not as a file
        // path. Each signature's SHA-1 fingerprint is logged and its MD5 hex overwrites the
        // result, so the last signature wins. An unknown package leaves the empty string.
        String sign = "";
        PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(apkPath, PackageManager.GET_SIGNATURES);
            for (Signature signature : packageInfo.signatures) {
                String fingerprintSHA = null;
                MessageDigest digest = null;
                try {
                    digest = MessageDigest.getInstance("SHA");
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                    Log.e("SHA ", e.toString());
                }
                if (digest != null) {
                    digest.update(signature.toByteArray());
                    byte[] digestBytes = digest.digest();
                    StringBuilder fingerprintSHABuilder = new StringBuilder();
                    for (byte digestByte : digestBytes) {
                        fingerprintSHABuilder.append(
                                String.format("%02x", digestByte & 0xff));
                    }
                    fingerprintSHA = fingerprintSHABuilder.toString();
                    Log.d("SIGNATURE", "sha1 fingerprint :" + fingerprintSHA);
                    // Encodes the raw SHA-1 bytes, not the hex string; DEFAULT flags end the text
                    // with a line break.
                    String keyHash = Base64.encodeToString(digestBytes, Base64.DEFAULT);
                    Log.d("SIGNATURE", "KeyHash :" + keyHash);
                    try {
                        digest = MessageDigest.getInstance("MD5");
                    }  catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                        Log.e("MD5 ", e.toString());
                        e.printStackTrace();
                    }
                    digest.update(signature.toByteArray());
                    digestBytes = digest.digest();
                    StringBuilder fingerprintMD5Builder = new StringBuilder();
                    for (byte digestByte :
                            digestBytes) {
                        fingerprintMD5Builder.append(
                                String.format("%02x", digestByte & 0xff));
                    }
                    sign = fingerprintMD5Builder.toString();
                    Log.d("SIGNATURE", "md5 fingerprint :" + sign);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("PackageManagerexception", e.toString());
            e.printStackTrace();
        }
        return sign;
    }

    /**
     * Scans every installed package for this app's own package name and returns the hex character
     * form of its first signature, or null when nothing matches.
     */
    private String getSign(Context context) {
        String releaseKey = null;
        //得到签名证书数据
        List<PackageInfo> list = context.getPackageManager().getInstalledPackages(PackageManager.GET_SIGNATURES);
        for (PackageInfo pak : list) {
            if (pak.packageName.equals(context.getPackageName())) {
                Log.i(TAG, pak.signatures[0].toCharsString());
                releaseKey = pak.signatures[0].toCharsString();
                break;
            }
        }
        return releaseKey;
    }


    /**
     * Treats apkPath as an installed package name and passes its first certificate's bytes on for
     * printing; any failure is caught and printed.
     */
    public void getSingInfo(Context context,String apkPath){
        try {
            PackageInfo info = context.getPackageManager()
                        .getPackageInfo(apkPath,
                                PackageManager.GET_SIGNATURES);
                Signature signature = info.signatures[0];
            parseSignature(signature.toByteArray());
            } catch (Exception e) {
                e.printStackTrace();
            }
    }


    /**
     * 解析签名文件信息
     */
    public void parseSignature(byte[] signature) {
        // The signature bytes are the DER-encoded signing certificate, so they decode as X.509.
        // Undecodable bytes end in a caught CertificateException.
        try {
            CertificateFactory certFactory = CertificateFactory
                    .getInstance("X.509");
            X509Certificate cert = (X509Certificate) certFactory
                    .generateCertificate(new ByteArrayInputStream(signature));
            // 公钥
            String pubKey = cert.getPublicKey().toString();
            // 签名的串号
            String signNumber = cert.getSerialNumber().toString();
            // 签名的算法名称
            System.out.println("signName:" + cert.getSigAlgName());
            System.out.println("pubKey:" + pubKey);
            System.out.println("signNumber:" + signNumber);
            System.out.println("subjectDN:" + cert.getSubjectDN().toString());
        } catch (CertificateException e) {
            e.printStackTrace();
        }
    }

}
