package de.blinkt.openvpn;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.widget.TextView;

/**
 * The app's own title painting.
 */
public class SplashActivity {

    /**
     * Paints the text with a gradient from blue to teal across its width.
     */
    public static void Gradient(TextView textView) {
        float width = textView.getPaint().measureText(textView.getText().toString());
        textView.getPaint().setShader(new LinearGradient(0, 0, width, textView.getTextSize(),
                Color.parseColor("#1565C0"), Color.parseColor("#00897B"), Shader.TileMode.CLAMP));
    }
}
