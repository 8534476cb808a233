package com.welvitro.ready.ui;

import com.eviware.soapui.support.UISupport;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/**
 * Waits for the browser login: the login page hands back a code, which the user pastes here (the
 * code itself or the whole address it was sent to).
 */
public class BrowserLoginDialog {
    private static final String CODE_PARAMETER = "code=";

    public static class BrowserLoginDialogRunnable implements Runnable {
        private String code;

        @Override
        public void run() {
            String answer = UISupport.prompt("Log in in the browser window that opened, then paste the code it shows "
                    + "(or the address it leads to) here.", "Log In", "");
            code = answer == null ? null : codeOf(answer.trim());
        }

        public String getCode() {
            return code;
        }

        private static String codeOf(String answer) {
            int start = answer.indexOf(CODE_PARAMETER);
            if (start < 0) {
                return answer;
            }
            String value = answer.substring(start + CODE_PARAMETER.length()).split("&")[0];
            return URLDecoder.decode(value, StandardCharsets.UTF_8);
        }
    }
}
