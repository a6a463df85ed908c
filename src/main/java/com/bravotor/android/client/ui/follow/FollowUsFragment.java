/*
 * Shows a screen of fourteen link views. createBinding inflates the layout and verifies that each
 * view exists. onViewCreated then gives each view a FollowUsClickListener built with the fragment
 * and an index from 0 to 13, and no two views share an index. The index is the only thing that
 * tells the listeners apart, so the mapping from view to index must stay unique and must match
 * what FollowUsClickListener expects. If a view is missing, binding stops with a message naming
 * the first absent id.
 */
package com.bravotor.android.client.ui.follow;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import unnamed.BaseBindingFragment;
import unnamed.Failures;
import unnamed.FollowUsBinding;
import unnamed.FollowUsClickListener;

public final class FollowUsFragment extends BaseBindingFragment<FollowUsBinding> {
    public static final int DEFAULT_VALUE = 0;

    @Override
    public final void onViewCreated(View view) {
        FollowUsBinding binding = this.binding;
        // The fb views for en, es, fa, my, ru and zh get indices 0 to 5, and the ig views in the
        // same language order get 6 to 11. tg_id gets 12 and yt_visit gets 13. The calls are not
        // written in index order, so when adding or moving a view, check the number and not the
        // position of the line.
        binding.fbEnVisit.setOnClickListener(new FollowUsClickListener(this, 0));
        binding.igMyVisit.setOnClickListener(new FollowUsClickListener(this, 9));
        binding.igRuVisit.setOnClickListener(new FollowUsClickListener(this, 10));
        binding.igZhVisit.setOnClickListener(new FollowUsClickListener(this, 11));
        // tgId is a TextView rather than a Button, but it takes a click listener in the same way.
        binding.tgId.setOnClickListener(new FollowUsClickListener(this, 12));
        binding.ytVisit.setOnClickListener(new FollowUsClickListener(this, 13));
        binding.fbEsVisit.setOnClickListener(new FollowUsClickListener(this, 1));
        binding.fbFaVisit.setOnClickListener(new FollowUsClickListener(this, 2));
        binding.fbMyVisit.setOnClickListener(new FollowUsClickListener(this, 3));
        binding.fbRuVisit.setOnClickListener(new FollowUsClickListener(this, 4));
        binding.fbZhVisit.setOnClickListener(new FollowUsClickListener(this, 5));
        binding.igEnVisit.setOnClickListener(new FollowUsClickListener(this, 6));
        binding.igEsVisit.setOnClickListener(new FollowUsClickListener(this, 7));
        binding.igFaVisit.setOnClickListener(new FollowUsClickListener(this, 8));
    }

    @Override
    public final ViewBinding createBinding(LayoutInflater inflater, ViewGroup group) {
        // The view is inflated without being attached to group, and the returned root is placed by
        // the caller.
        View view = inflater.inflate(com.bravotor.android.client.R.layout.fragment_follow_us, group, false);
        // Tracks the id being looked up so a missing view can be reported by name
        int missingId = com.bravotor.android.client.R.id.fb_en_visit;
        // Views are looked up in the same order as the FollowUsBinding constructor arguments.
        // missingId is set before each lookup, so a failure reports exactly that id. For example,
        // if all six fb buttons exist but ig_en_visit does not, missingId stays at
        // R.id.ig_en_visit and the message names it.
        Button fbEnVisit = (Button) ViewBindings.findChildViewById(view, com.bravotor.android.client.R.id.fb_en_visit);
        if (fbEnVisit != null) {
            missingId = com.bravotor.android.client.R.id.fb_es_visit;
            Button fbEsVisit = (Button) ViewBindings.findChildViewById(view, com.bravotor.android.client.R.id.fb_es_visit);
            if (fbEsVisit != null) {
                missingId = com.bravotor.android.client.R.id.fb_fa_visit;
                Button fbFaVisit = (Button) ViewBindings.findChildViewById(view, com.bravotor.android.client.R.id.fb_fa_visit);
                if (fbFaVisit != null) {
                    missingId = com.bravotor.android.client.R.id.fb_my_visit;
                    Button fbMyVisit = (Button) ViewBindings.findChildViewById(view, com.bravotor.android.client.R.id.fb_my_visit);
                    if (fbMyVisit != null) {
                        missingId = com.bravotor.android.client.R.id.fb_ru_visit;
                        Button fbRuVisit = (Button) ViewBindings.findChildViewById(view, com.bravotor.android.client.R.id.fb_ru_visit);
                        if (fbRuVisit != null) {
                            missingId = com.bravotor.android.client.R.id.fb_zh_visit;
                            Button fbZhVisit = (Button) ViewBindings.findChildViewById(view, com.bravotor.android.client.R.id.fb_zh_visit);
                            if (fbZhVisit != null) {
                                missingId = com.bravotor.android.client.R.id.ig_en_visit;
                                Button igEnVisit = (Button) ViewBindings.findChildViewById(view, com.bravotor.android.client.R.id.ig_en_visit);
                                if (igEnVisit != null) {
                                    missingId = com.bravotor.android.client.R.id.ig_es_visit;
                                    Button igEsVisit = (Button) ViewBindings.findChildViewById(view, com.bravotor.android.client.R.id.ig_es_visit);
                                    if (igEsVisit != null) {
                                        missingId = com.bravotor.android.client.R.id.ig_fa_visit;
                                        Button igFaVisit = (Button) ViewBindings.findChildViewById(view,
                                                com.bravotor.android.client.R.id.ig_fa_visit);
                                        if (igFaVisit != null) {
                                            missingId = com.bravotor.android.client.R.id.ig_my_visit;
                                            Button igMyVisit = (Button) ViewBindings.findChildViewById(view,
                                                    com.bravotor.android.client.R.id.ig_my_visit);
                                            if (igMyVisit != null) {
                                                missingId = com.bravotor.android.client.R.id.ig_ru_visit;
                                                Button igRuVisit = (Button) ViewBindings.findChildViewById(view,
                                                        com.bravotor.android.client.R.id.ig_ru_visit);
                                                if (igRuVisit != null) {
                                                    missingId = com.bravotor.android.client.R.id.ig_zh_visit;
                                                    Button igZhVisit = (Button) ViewBindings.findChildViewById(view,
                                                            com.bravotor.android.client.R.id.ig_zh_visit);
                                                    if (igZhVisit != null) {
                                                        missingId = com.bravotor.android.client.R.id.tg_id;
                                                        // tg_id is the only child fetched as a TextView. A
                                                        // Button there would also pass this cast, because
                                                        // Button extends TextView.
                                                        TextView tgId = (TextView) ViewBindings.findChildViewById(view,
                                                                com.bravotor.android.client.R.id.tg_id);
                                                        if (tgId != null) {
                                                            missingId = com.bravotor.android.client.R.id.yt_visit;
                                                            Button ytVisit = (Button) ViewBindings.findChildViewById(view,
                                                                    com.bravotor.android.client.R.id.yt_visit);
                                                            if (ytVisit != null) {
                                                                // Reached only when all fourteen lookups succeed.
                                                                // The root is cast to ScrollView, so the layout root
                                                                // must be one. Argument order must match the
                                                                // constructor: thirteen of the arguments share the
                                                                // Button type, so swapping two of them would still
                                                                // compile.
                                                                return new FollowUsBinding((ScrollView) view, fbEnVisit, fbEsVisit,
                                                                        fbFaVisit, fbMyVisit, fbRuVisit, fbZhVisit, igEnVisit,
                                                                        igEsVisit, igFaVisit, igMyVisit, igRuVisit, igZhVisit,
                                                                        tgId, ytVisit);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // getResourceName turns the numeric id into its package:type/entry name, so the message
        // identifies the view by its name in the layout.
        Failures.raise("Missing required view with ID: ".concat(view.getResources().getResourceName(missingId)));
        return null;
    }
}
