package mobi.oblenex.compressor;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Settings screen: share the app, rate it, and a back button.
 */
public class SettingActivity extends AppCompatActivity {

    ImageView img_back;
    TextView tv_share, tv_rate;

    /**
     * Set in onResume and read by VideoPreviewActivity.CloseAllActivities to finish this screen.
     */
    public static Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        img_back = findViewById(R.id.img_back);
        tv_share = findViewById(R.id.tv_share);
        tv_rate = findViewById(R.id.tv_rate);

        img_back.setOnClickListener(v -> finish());

        tv_share.setOnClickListener(v -> {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name) + "\n" + storeLink());
            startActivity(Intent.createChooser(shareIntent, "Share App"));
        });

        tv_rate.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeLink()))));
    }

    private String storeLink() {
        return "https://play.google.com/store/apps/details?id=" + getPackageName();
    }

    @Override
    public void onResume() {
        super.onResume();
        activity = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared only while it still names this screen: a newer one may already have set it.
        if (activity == this) {
            activity = null;
        }
    }
}
