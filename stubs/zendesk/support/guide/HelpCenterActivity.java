/*
 * Stand-in for the Zendesk Support SDK, a help-desk service that can not be had here: a plain
 * replacement with the members the app calls. It keeps what it is given and shows plain help and
 * request screens.
 */
package zendesk.support.guide;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import zendesk.commonui.UiConfig;
import zendesk.core.AnonymousIdentity;
import zendesk.core.Identity;
import zendesk.core.Zendesk;
import zendesk.support.request.RequestActivity;

/** The stand-in help center: it shows the section it was asked for and a contact-us button. */
public class HelpCenterActivity extends Activity {

    private static final String EXTRA_SECTIONS = "zendesk.guide.sections", EXTRA_CONTACT_US = "zendesk.guide.contactUs";

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private boolean contactUsVisible;
        private long[] sectionIds = new long[0];

        public Builder withContactUsButtonVisible(boolean visible) {
            contactUsVisible = visible;
            return this;
        }

        public Builder withArticlesForSectionIds(Long... ids) {
            sectionIds = new long[ids.length];
            for (int i = 0; i < ids.length; i++)
                sectionIds[i] = ids[i];
            return this;
        }

        /** The stand-in has no conversations list, so there is no menu button to show. */
        public Builder withShowConversationsMenuButton(boolean visible) {
            return this;
        }

        public void show(Context context, UiConfig... configs) {
            Intent intent = new Intent(context, HelpCenterActivity.class)
                    .putExtra(EXTRA_SECTIONS, sectionIds)
                    .putExtra(EXTRA_CONTACT_US, contactUsVisible);
            for (UiConfig config : configs) {
                if (config instanceof RequestActivity.Config)
                    intent.putExtra(RequestActivity.EXTRA_CONFIG, config);
            }
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(32, 32, 32, 32);
        addText(layout, "Help Center " + Zendesk.INSTANCE.getUrl());
        for (long id : getIntent().getLongArrayExtra(EXTRA_SECTIONS))
            addText(layout, "Section " + id);
        Identity identity = Zendesk.INSTANCE.getIdentity();
        if (identity instanceof AnonymousIdentity)
            addText(layout, "Signed in as " + ((AnonymousIdentity) identity).name + " <" + ((AnonymousIdentity) identity).email + ">");
        if (getIntent().getBooleanExtra(EXTRA_CONTACT_US, false)) {
            Button contactUs = new Button(this);
            contactUs.setText("Contact us");
            contactUs.setOnClickListener(v -> startActivity(new Intent(this, RequestActivity.class)
                    .putExtra(RequestActivity.EXTRA_CONFIG, getIntent().getSerializableExtra(RequestActivity.EXTRA_CONFIG))));
            layout.addView(contactUs);
        }
        setContentView(layout);
    }

    private static void addText(LinearLayout layout, String text) {
        TextView view = new TextView(layout.getContext());
        view.setText(text);
        layout.addView(view);
    }
}
