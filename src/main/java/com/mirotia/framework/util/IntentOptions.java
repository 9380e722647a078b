/*
 * Starts system activities for app store pages, sharing, email, install and uninstall screens, app
 * details and web pages. Each method builds an Intent and calls startActivity inside a try. A
 * failure, such as no matching activity, becomes a toast or an ErrorHandler.display message rather
 * than an exception. openMarket picks its target from Constants.APP_STORE_TYPE and does nothing
 * for any other store type.
 */
package com.mirotia.framework.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import java.lang.reflect.Field;

public class IntentOptions {
    /**
     * Opens the page of the given package in the configured app store.
     */
    public static void openMarket(Context context, String appPackage) {
        if (Constants.APP_STORE_TYPE == Constants.AppStoreType.ANDROID_MARKET) {
            // The market scheme opens the details page for the package in whichever installed
            // store handles it.
            Uri uri = Uri.parse("market://details?id=" + appPackage);
            Intent openMarket = new Intent(Intent.ACTION_VIEW, uri);
            try {
                context.startActivity(openMarket);
            } catch (Exception e) {
                Toast.makeText(context, "Android Market not found", Toast.LENGTH_SHORT).show();
            }
        } else if (Constants.APP_STORE_TYPE == Constants.AppStoreType.AMAZON_APP_STORE) {
            Uri uri = Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=" + appPackage);
            Intent appStore = new Intent(Intent.ACTION_VIEW, uri);
            try {
                context.startActivity(appStore);
            } catch (Exception e) {
                Toast.makeText(context, "Amazon App Store not found", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public static void sharePlainText(Context context, String subject, String text) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // A null subject is sent as an empty string, while a null text is passed on as is.
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, (subject != null) ? subject : "");
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        try {
            // The chooser asks the user to pick a target app each time instead of reusing a
            // default.
            context.startActivity(Intent.createChooser(shareIntent, "Share using:"));
        } catch (Exception e) {
            Toast.makeText(context, "No way to share app", Toast.LENGTH_SHORT).show();
        }
    }

    public static void sendEmail(Context context, String[] toEmailAddresses, String subject,
            String text) {

        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, toEmailAddresses);
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
        // The message/rfc822 type limits matching activities to those that handle email messages.
        emailIntent.setType("message/rfc822");

        try {
            context.startActivity(emailIntent);
        } catch (Exception e) {
            ErrorHandler.display(context, "No Applications you have are capable of emailing.");
        }
    }

    public static void openInstallActivity(Context context, final String appPackage) {
        // Builds a package: URI from the name, with no fragment.
        Uri uri = Uri.fromParts("package", appPackage, null);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // setType alone would clear the data, so both are set together.
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            ErrorHandler
                    .display(context,
                            "No Applications you have are capable of installing/uninstalling an application.");
        }
    }

    public static void openUninstallActivity(Context context, final String appPackage) {
        Uri uri = Uri.fromParts("package", appPackage, null);
        Intent intent = new Intent(Intent.ACTION_DELETE, uri);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            ErrorHandler
                    .display(context,
                            "No Applications you have are capable of installing/uninstalling an application.");
        }
    }

    public static void showInstalledAppDetails(Context context, String appPackage) {
        Intent intent = new Intent();
        // At API level 9 and above, the details settings action is looked up by reflection and the
        // package goes in the data URI. Older levels fall back to an explicit Settings component,
        // with the package passed as an extra.
        final int apiLevel = Build.VERSION.SDK_INT;
        boolean detailsInfoAvailable = false;

        if (apiLevel >= 9) { // 2.3 and above
            try {
                // If the field lookup throws, the intent keeps no action but detailsInfoAvailable
                // is still set, so the fallback is skipped and startActivity runs with the data
                // alone.
                Field f = Settings.class.getField("ACTION_APPLICATION_DETAILS_SETTINGS");
                intent.setAction((String) f.get(null));
            } catch (Exception e) {
                e.printStackTrace();
            }
            Uri uri = Uri.fromParts("package", appPackage, null);
            intent.setData(uri);
            detailsInfoAvailable = true;
        }

        if (!detailsInfoAvailable) {
            // Level 8 expects the extra key "pkg"; lower levels use the longer key.
            final String appPkgName = (apiLevel == 8 ? "pkg" : "com.android.settings.ApplicationPkgName");
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra(appPkgName, appPackage);
        }

        try {
            context.startActivity(intent);
        } catch (Exception e) {
            ErrorHandler.display(context,
                    "No Applications you have are capable of viewing an application's details.");
        }
    }

    public static void openBrowser(Context context, final String getUrl) {
        // Uri.parse does not validate getUrl. If no activity can open it, the catch shows the
        // address itself, set between <br /> tags in the message.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getUrl));
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            ErrorHandler
                    .display(
                            context,
                            "Browser Not Found",
                            "It appears you have no applications that are capable of opening a website. Please visit: <br /><br />"
                                    + getUrl + " <br /><br />to continue.");
        }
    }
}
