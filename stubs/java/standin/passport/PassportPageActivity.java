// Stand-in for the passport sign-in service's browser page: signs in with an e-mail address and answers with the passport's token.
package standin.passport;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;

/**
 * Leaving the page (back) answers RESULT_CANCELED; signing in answers RESULT_OK with extra "token".
 */
public class PassportPageActivity extends Activity {
    public EditText email;
    public Button signIn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        email = new EditText(this);
        email.setHint("E-mail");
        signIn = new Button(this);
        signIn.setText("Sign in");
        signIn.setOnClickListener(v -> {
            String address = email.getText().toString();
            new Thread(() -> {
                try {
                    String token = authorize(address);
                    runOnUiThread(() -> {
                        setResult(RESULT_OK, new Intent().putExtra("token", token));
                        finish();
                    });
                } catch (Exception e) {
                    runOnUiThread(() -> email.setError(e.getMessage()));
                }
            }).start();
        });
        layout.addView(email);
        layout.addView(signIn);
        setContentView(layout);
    }

    private static String authorize(String address) throws Exception {
        URL url = new URL("https://passport." + System.getProperty("backend.root.domain") + "/passport/authorize");
        HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("email=" + URLEncoder.encode(address, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            JSONObject answer = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            if (answer.getJSONObject("error").getInt("code") != 0) {
                throw new Exception(answer.getJSONObject("error").getString("message"));
            }
            return answer.getJSONObject("data").getString("token");
        }
    }
}
