/*
 * Shows the app's privacy policy in a dialog that holds a WebView. The constructor fills
 * policyHtml from a fixed HTML string through getPolicyHtml. Each openPolicyHtml call then
 * inflates a fresh layout, sets up the WebView, loads that string and shows an AlertDialog. The
 * page comes from memory rather than a URL, so showing it needs no page request. Any failure while
 * building or showing the dialog is swallowed, and the user then sees nothing.
 */
package com.ralvatro.apartedgpt.Settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralvatro.apartedgpt.R;

class WebViewPolicy {
    /**
     * Filled by the constructor before any other method can run, so openPolicyHtml always finds it
     * set.
     */
    private String policyHtml;
    /**
     * Serves both as the inflater's context and as the dialog's owner, so the dialog attaches to
     * this Activity's window.
     */
    private Activity activity;

    WebViewPolicy(Activity activity) {
        this.activity = activity;
        // The string is rebuilt for every new instance, and SettingsPresenter creates a new
        // instance on each policy click.
        getPolicyHtml();
    }

    void openPolicyHtml() {
        try{

            LayoutInflater inflater = LayoutInflater.from(activity);
            // Inflated with a null parent because the AlertDialog supplies the container. As a
            // result, layout parameters on the root of the policy layout are not applied.
            View viewInflater = inflater.inflate(R.layout.policy, null);
            // The builder takes the Activity for the dialog window and the integer argument as the
            // theme resource id.
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, 4);
            builder.setView(viewInflater);

            // Looked up in the inflated view rather than the Activity, because this layout is not
            // part of the Activity's content.
            WebView webViewAbout = viewInflater.findViewById(R.id.webViewPdf);
            // Renders the WebView through a software layer instead of hardware acceleration.
            webViewAbout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            // An alpha of 1 out of 255 (about 0.4 percent opacity) makes the background almost
            // fully transparent while its colour stays white.
            webViewAbout.setBackgroundColor(Color.argb(1, 255, 255, 255));
            WebSettings settings = webViewAbout.getSettings();

            // Turns on the WebView's built-in zoom, so the user can pinch to enlarge the text.
            settings.setBuiltInZoomControls(true);
            // A default WebChromeClient lets the WebView handle browser-chrome events, such as
            // titles and JavaScript dialogs, with standard behaviour.
            webViewAbout.setWebChromeClient(new WebChromeClient());
            // Together with overview mode below, this makes the WebView honour the page's viewport
            // meta tag and start zoomed out to fit the content width.
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);

            // The content is loaded from a string, not a URL, so the charset is given explicitly
            // for the non-ASCII characters it contains; with a base URL the page's "#" and "%"
            // are read as they are.
            webViewAbout.loadDataWithBaseURL(null, policyHtml, "text/html", "UTF-8", null);
            // The client is attached after loading; load errors are only logged.
            webViewAbout.setWebViewClient(new WebViewClient() {
                // Only a fixed message is logged; the error code, description and failing URL are
                // dropped.
                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    Log.d("Debug", "Error");
                }

            });

            // No reference to the dialog is kept, so it can only be closed through its own cancel
            // handling, such as back or a touch outside.
            AlertDialog dialog = builder.create();
            dialog.show();

        } catch (Exception e){}
    }

    /**
     * Assigns rather than returns: the finished HTML is stored in policyHtml, where openPolicyHtml
     * reads it.
     */
    private void getPolicyHtml() {
        // The page declares UTF-8 in its meta tag, which matches the encoding passed to
        // loadDataWithBaseURL. Its viewport meta tag is what the wide-viewport setting reads. The
        // headings and paragraphs carry fixed anchor names, and the single external link uses
        // target _blank.
        policyHtml = "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.0 Transitional//EN\">\n" +
                "<html>\n" +
                "<head>\n" +
                "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\">" +
                "\t<meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\"/>\n" +
                "\t<title></title>\n" +
                "\t<meta name=\"generator\" content=\"LibreOffice 6.4.4.1 (Linux)\"/>\n" +
                "\t<meta name=\"created\" content=\"2020-05-21T15:33:40.854290362\"/>\n" +
                "\t<meta name=\"changed\" content=\"2020-05-21T15:34:03.520412141\"/>\n" +
                "\t<style type=\"text/css\">\n" +
                "\t\t@page { size: 8.5in 11in; margin: 0.79in }\n" +
                "\t\tp { margin-bottom: 0.1in; line-height: 115%; background: transparent }\n" +
                "\t\th2 { margin-top: 0.14in; margin-bottom: 0.08in; background: transparent; page-break-after: avoid }\n" +
                "\t\th2.western { font-family: \"Liberation Serif\", serif; font-size: 18pt; font-weight: bold }\n" +
                "\t\th2.cjk { font-family: \"Noto Serif CJK SC\"; font-size: 18pt; font-weight: bold }\n" +
                "\t\th2.ctl { font-family: \"FreeSans\"; font-size: 18pt; font-weight: bold }\n" +
                "\t\tstrong { font-weight: bold }\n" +
                "\t\ta:link { color: #000080; so-language: zxx; text-decoration: underline }\n" +
                "\t</style>\n" +
                "</head>\n" +
                "<body lang=\"en-US\" link=\"#000080\" vlink=\"#800000\" dir=\"ltr\"><h2 class=\"western\">\n" +
                "AParted Privacy Policy</h2>\n" +
                "<p><a name=\"h.p_VWBGoDocuT7x\"></a>Devworks built the Aparted app as an Ad Supported app. This SERVICE is provided by devworks at no cost and is intended for use as is.</p>\n" +
                "<p><a name=\"h.p_b_J-86mauT7z\"></a>This policy is used to inform users regarding my policies with the collection, use, and disclosure of Personal Information if anyone decided to use my Service.</p>" +
                "<p><a name=\"h.p_iRsj17XLuT7z\"></a>If you choose to use my Service," +
                "then you agree to the collection and use of information in relation to this policy. The Personal Information that I collect is used for providing and improving the Service. I will not use or share your information with anyone except as described in this Privacy Policy.</p>" +
                "<p><a name=\"h.p_qXs68ZY8uT70\"></a>The terms used in this Privacy Policy have the same meanings as in our Terms and Conditions, which is accessible at Aparted unless otherwise defined in this Privacy Policy.</p>" +
                "<p><a name=\"h.p_6TyCDNlkuT71\"></a><strong>Information Collection and Use</strong></p>" +
                "<p><a name=\"h.p_cZ_GKut5uT71\"></a>For a better experience, while using our Service, I may require you to provide us with certain personally identifiable information, including but not limited to device identifiers. The information that I request will be retained on your device and is not collected by me in any way.</p>" +
                "<p><a name=\"h.p_xrN5_-8XuT72\"></a>The app does use third party services that may collect information used to identify you.</p>" +
                "<p><a name=\"h.p_5ksv0ZNvuT73\"></a>Link to privacy policy of third party service providers used by the app</p>" +
                "<ul>" +
                "\t<li><p><a name=\"h.p_FR0EKqbluT74\"></a>" +
                "<strong><a href=\"https://www.google.com/policies/privacy/\" target=\"_blank\">Google \tPlay Services</a></strong></p>" +
                "</ul>" +
                "<p><a name=\"h.p_hxSOUR53uT8A\"></a><strong>Service Providers</strong></p>" +
                "<p><a name=\"h.p_gHoT335tuT8A\"></a>I may employ third-party companies" +
                "and individuals due to the following reasons:</p>" +
                "<ul>" +
                "\t<li><p style=\"margin-bottom: 0in\"><a name=\"h.p_6hIveERZuT8C\"></a>To \tfacilitate our Service;</p>" +
                "\n" +
                "\t<li><p style=\"margin-bottom: 0in\"><a name=\"h.p_x04SC_gLuT8D\"></a>To \tprovide the Service on our behalf;</p>" +
                "\n" +
                "\t<li><p style=\"margin-bottom: 0in\"><a name=\"h.p_qocFPJhwuT8D\"></a>To \tperform Service-related services; or</p>" +
                "\n" +
                "\t<li><p><a name=\"h.p_5h18hwLfuT8F\"></a>To assist us in analyzing how \tour Service is used.</p>" +
                "</ul>" +
                "<p><a name=\"h.p_NaUgDxpRuT8G\"></a>I want to inform users of this Service that these third parties have access to your Personal Information. The reason is to perform the tasks assigned to them on our behalf. However, they are obligated not to disclose or use the information for any other purpose.</p>" +
                "<p><a name=\"h.p_E02XF1xbuT8G\"></a><strong>Security</strong></p>" +
                "<p><a name=\"h.p_a2bkqsHnuT8H\"></a>I value your trust in providing us your Personal Information, thus we are striving to use commercially acceptable means of protecting it. But remember that no method of transmission over the internet, or method of electronic storage is 100% secure and reliable, and I cannot guarantee its absolute security.</p>" +
                "<p><a name=\"h.p_T2j5oQoHuT8I\"></a><strong>Links to Other Sites</strong></p>" +
                "<p><a name=\"h.p_Kg_H_BC-uT8K\"></a>This Service may contain links to other sites. If you click on a third-party link, you will be directed to that site. Note that these external sites are not operated by me." +
                "Therefore, I strongly advise you to review the Privacy Policy of these websites. I have no control over and assume no responsibility for the content, privacy policies, or practices of any third-party sites or services.</p>" +
                "<p><a name=\"h.p_JVnVFw1luT8L\"></a><strong>Children’s Privacy</strong></p>" +
                "<p><a name=\"h.p_i07gQLsauT8M\"></a>These Services do not address anyone under the age of 13. I do not knowingly collect personally" +
                "identifiable information from children under 13. In the case I discover that a child under 13 has provided me with personal information, I immediately delete this from our servers. If you are a parent or guardian and you are aware that your child has provided us with personal information, please contact me so that I will be able to do necessary actions.</p>" +
                "<p><a name=\"h.p_0c6mREq5uT8O\"></a><strong>Changes to This Privacy Policy</strong></p>" +
                "<p><a name=\"h.p_CMdfmzFeuT8P\"></a>I may update our Privacy Policy from time to time. Thus, you are advised to review this page periodically for any changes. I will notify you of any changes by posting the new Privacy Policy on this page. These changes are effective immediately after they are posted on this page.</p> " +
                "<p><a name=\"h.p_1kJ6IZr8uT8Q\"></a><strong>Contact Us</strong></p>" +
                "<p><a name=\"h.p_FiJ5-o7PuT8R\"></a>If you have any questions or suggestions about my Privacy Policy, do not hesitate to contact me.</p>" +
                "<ul>" +
                "\t<li><p><a name=\"h.p_Uk8uOa1GuyL3\"></a>By email: contact@devworks.example</p>" +
                "</ul>" +
                "<p style=\"margin-bottom: 0in; line-height: 100%\"><br/>" +
                "" +
                "</p>" +
                "</body>" +
                "</html>";
    }
}
