/*
 * Builds one carousel page from its argument Bundle, with "image_flag" choosing the layout and
 * content. Flag 2 shows a fixed background plus an AnimatedWeatherView whose cloud, rain and light
 * particles are set up only after the first layout pass, because the light builder needs the
 * view's measured width and height. Flag 1 uses the same animated layout but only loads an image
 * with Glide and starts no animation. Flag 3 and every other case show a static image page. The
 * timer started in setupAnimation is stopped in onDestroyView and again in onDetach.
 */
package app.weather;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.zalrotra.d3flipclockweather.premium.R;

import net.elrilin.weather.animation.ui.AnimatedWeatherView;

public class CarouselPageFragment extends Fragment {

    // these are for particle animations

    private int skyCode, precipCode;
    /**
     * The animated view of the latest flag-2 page; it is not cleared when that view is destroyed.
     */
    private AnimatedWeatherView animationView;
    /**
     * Built on the first setupAnimation call and reused by later calls, so the sizes read at that
     * point stay in effect.
     */
    private WeatherAnimationConfig animationConfig;

    /**
     * Called from AnimationLayoutListener after layout, when animationView has a size. Run
     * earlier, getWidth and getHeight would be 0 for the light animation. Skipped while there is
     * no activity or it is finishing.
     */
    private void setupAnimation() {

        if (getActivity() != null && !getActivity().isFinishing()) {

            String pkgName = getActivity().getPackageName();

            if (animationConfig == null) {

                // Every cloud is as tall as this height and uses the same 250sdp width, each
                // looked up by dimension name within the package.
                int cloudHeight = ResourceHelper.getDimension(getActivity(), pkgName, "_250sdp");

                // After the int casts the five speeds come out as 10, 19, 17, 15 and 10. Clouds 4
                // and 5 sit at a 50sdp offset with alpha 0.65, against 30sdp and 0.85 for the
                // first three.
                CloudParticle cloudParticle1 = (new CloudParticle.Builder(getActivity(), pkgName, skyCode, "cloud_3.png"))
                        .setWidth(ResourceHelper.getDimension(getActivity(), pkgName, "_250sdp"))
                        .setDirection(0)
                        .setRepeat(true)
                        .setOffsetY(ResourceHelper.getDimension(getActivity(), pkgName, "_30sdp"))
                        .setPosition(0, cloudHeight)
                        .setHeight(cloudHeight)
                        .setSpeed(10)
                        .setAlpha(0.85f)
                        .build();

                CloudParticle cloudParticle2 = (new CloudParticle.Builder(getActivity(), pkgName, skyCode, "cloud_2.png"))
                        .setWidth(ResourceHelper.getDimension(getActivity(), pkgName, "_250sdp"))
                        .setDirection(0)
                        .setRepeat(true)
                        .setOffsetY(ResourceHelper.getDimension(getActivity(), pkgName, "_30sdp"))
                        .setPosition(1, cloudHeight)
                        .setHeight(cloudHeight)
                        .setSpeed((int) (10 * 1.9))
                        .setAlpha(0.85f)
                        .build();

                CloudParticle cloudParticle3 = (new CloudParticle.Builder(getActivity(), pkgName, skyCode, "cloud_3.png"))
                        .setWidth(ResourceHelper.getDimension(getActivity(), pkgName, "_250sdp"))
                        .setDirection(0)
                        .setRepeat(true)
                        .setOffsetY(ResourceHelper.getDimension(getActivity(), pkgName, "_30sdp"))
                        .setPosition(2, cloudHeight)
                        .setHeight(cloudHeight)
                        .setSpeed((int) (10 * 1.7))
                        .setAlpha(0.85f)
                        .build();

                CloudParticle cloudParticle4 = (new CloudParticle.Builder(getActivity(), pkgName, skyCode, "cloud_2.png"))
                        .setWidth(ResourceHelper.getDimension(getActivity(), pkgName, "_250sdp"))
                        .setDirection(0)
                        .setRepeat(true)
                        .setOffsetY(ResourceHelper.getDimension(getActivity(), pkgName, "_50sdp"))
                        .setPosition(1.5f, cloudHeight)
                        .setHeight(cloudHeight)
                        .setSpeed((int) (10 * 1.5))
                        .setAlpha(0.65f)
                        .build();

                CloudParticle cloudParticle5 = (new CloudParticle.Builder(getActivity(), pkgName, skyCode, "cloud_2.png"))
                        .setWidth(ResourceHelper.getDimension(getActivity(), pkgName, "_250sdp"))
                        .setDirection(0)
                        .setRepeat(true)
                        .setOffsetY(ResourceHelper.getDimension(getActivity(), pkgName, "_50sdp"))
                        .setPosition(.5f, cloudHeight)
                        .setHeight(cloudHeight)
                        .setSpeed(10)
                        .setAlpha(0.65f)
                        .build();

                // A single rain particle set. Its minimum alpha works out to (190 × 100) / 100 =
                // 190, below the maximum of 220.
                RainParticle[] rainParticles = new RainParticle[1];
                rainParticles[0] = (new RainParticle.Builder(getActivity(), skyCode, precipCode, pkgName))
                        .setImages(new String[]{"rain_drop_4.png"})
                        .setLayerCount(3)
                        .setMaxAngle(10)
                        .setMinAngle(0)
                        .setDropCount(13)
                        .setMinLength(30)
                        .setMaxLength(50)
                        .setSpeed(70)
                        .setMaxAlpha(220)
                        .setMinAlpha((int) ((190 * 100) / 100))
                        .setDropWidth(40)
                        .build();

                // Reads animationView's current size, which is why this method has to wait for
                // layout.
                LightAnimation lightAnimation = (new LightAnimation.Builder(getActivity(), animationView.getWidth(), animationView.getHeight(), pkgName))
                        .setImages(new String[]{"light_1.png"})
                        .setMinCount(1)
                        .setMaxCount(3)
                        .build();

                // Only the cloud, light and rain slots are filled, and the clouds are passed as 1,
                // 3, 2, 4, 5 rather than in declaration order. Every other slot is null and both
                // strings are empty.
                animationConfig = new WeatherAnimationConfig(
                        "",
                        pkgName,
                        new CloudParticle[]{cloudParticle1, cloudParticle3, cloudParticle2, cloudParticle4, cloudParticle5},
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        lightAnimation,  // light element
                        rainParticles,
                        null,
                        null,
                        null,
                        "");
            }

            // Applying the config and starting the timer happen only from API 22 upward (above
            // LOLLIPOP). That is the same threshold the stopTimer calls use, so stopTimer runs
            // only where startTimer may have run.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                animationView.applyAnimation(pkgName, animationConfig);

                animationView.startTimer();
            }
        }

    }


    public CarouselPageFragment() {
    }

    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container , Bundle savedInstanceState) {

        View rootView;

        // Without arguments there is no flag, so the default static page is built.
        if (getArguments() != null) {

            int flag = getArguments().getInt("image_flag", 0);
            int bgType = getArguments().getInt("animation_bg_image", 0);

            // Flag 2 uses the animated layout with one of three fixed backgrounds, and animation
            // setup is deferred to the layout listener.
            if (flag == 2) {
                rootView = inflater.inflate(R.layout.premium_carousel_detail_animation_page, container, false);

                // If the activity is gone or finishing, the inflated layout is returned with no
                // text, background or listener set.
                if (getActivity() != null && !getActivity().isFinishing()) {

                    ImageView imgBg = rootView.findViewById(R.id.imgBg);

                    TextView txtTitle = rootView.findViewById(R.id.txtTitle);
                    TextView txtSubtitle = rootView.findViewById(R.id.txtSubtitle);

                    txtTitle.setText(getArguments().getString("image_title", ""));
                    txtSubtitle.setText(getArguments().getString("image_subtitle", ""));

                    txtTitle.setTextColor(getArguments().getInt("image_textcolor", Color.WHITE));
                    txtSubtitle.setTextColor(getArguments().getInt("image_textcolor", Color.WHITE));

                    // Any bgType other than 1 or 2, including the default 0, gets the cloudy-day
                    // background.
                    switch (bgType) {
                        default:
                            imgBg.setImageResource(R.drawable.demo_anim_bg_day_cloudy);
                            break;
                        case 1:
                            imgBg.setImageResource(R.drawable.wb_partly_cloudy_d_01);
                            break;
                        case 2:
                            imgBg.setImageResource(R.drawable.demo_anim_bg_day_dark);
                            break;
                    }

                    animationView = rootView.findViewById(R.id.animationView);

                    // listen for the height to be set so we can run our setup
                    ViewTreeObserver observer = animationView.getViewTreeObserver();
                    // The listener holds this fragment and rootView and calls setupAnimation once
                    // the tree has been laid out.
                    observer.addOnGlobalLayoutListener(new AnimationLayoutListener(this, rootView));
                }


            } else if (flag == 1) {

                // Flag 1 uses the same animated layout, but the background comes from
                // image_resource_id through Glide with centerCrop, and no animation is set up.
                rootView = inflater.inflate(R.layout.premium_carousel_detail_animation_page, container, false);

                if (getActivity() != null && !getActivity().isFinishing()) {

                    ImageView imgBg = rootView.findViewById(R.id.imgBg);

                    TextView txtTitle = rootView.findViewById(R.id.txtTitle);
                    TextView txtSubtitle = rootView.findViewById(R.id.txtSubtitle);

                    txtTitle.setText(getArguments().getString("image_title", ""));
                    txtSubtitle.setText(getArguments().getString("image_subtitle", ""));

                    txtTitle.setTextColor(getArguments().getInt("image_textcolor", Color.WHITE));
                    txtSubtitle.setTextColor(getArguments().getInt("image_textcolor", Color.WHITE));

                    ((RequestBuilder) Glide
                            .with(getActivity())
                            .asDrawable()
                            .load(getArguments().getInt("image_resource_id", R.drawable.trans))
                            .centerCrop())
                            .into(imgBg);
                }

            } else if (flag == 3) {
                // Flag 3 uses the static layout. The image is set directly, then the same resource
                // is also loaded into that view through Glide with centerInside.
                rootView = inflater.inflate(R.layout.premium_carousel_detail_page, container, false);

                ImageView imgButton = rootView.findViewById(R.id.iv_carousel_image);
                TextView txtTitle = rootView.findViewById(R.id.txtTitle);
                TextView txtSubtitle = rootView.findViewById(R.id.txtSubtitle);

                txtTitle.setText(getArguments().getString("image_title", ""));
                txtSubtitle.setText(getArguments().getString("image_subtitle", ""));

                txtTitle.setTextColor(getArguments().getInt("image_textcolor", Color.WHITE));
                txtSubtitle.setTextColor(getArguments().getInt("image_textcolor", Color.WHITE));

                imgButton.setImageResource(getArguments().getInt("image_resource_id", R.drawable.trans));

                ((RequestBuilder) Glide.with(container.getContext())
                        .asDrawable()
                        .load(getArguments().getInt("image_resource_id", R.drawable.trans))
                        .centerInside())
                        .into(imgButton);
            } else {
                // Any other flag value falls back to the static default page.
                rootView = createDefaultView(inflater, container);
            }
        } else {
            rootView = createDefaultView(inflater, container);
        }

        return rootView;
    }

    /**
     * Builds a static page filled from the arguments. A null Bundle is swapped for an empty one,
     * so each field takes its default: empty text, white, and the trans drawable.
     */
    private View createDefaultView(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.premium_carousel_detail_page, container, false);
        ImageView imgButton = rootView.findViewById(R.id.iv_carousel_image);
        TextView txtTitle = rootView.findViewById(R.id.txtTitle);
        TextView txtSubtitle = rootView.findViewById(R.id.txtSubtitle);
        Bundle args = getArguments() != null ? getArguments() : new Bundle();

        txtTitle.setText(args.getString("image_title", ""));
        txtSubtitle.setText(args.getString("image_subtitle", ""));

        txtTitle.setTextColor(args.getInt("image_textcolor", Color.WHITE));
        txtSubtitle.setTextColor(args.getInt("image_textcolor", Color.WHITE));

        imgButton.setImageResource(args.getInt("image_resource_id", R.drawable.trans));

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Stops the timer of the view being destroyed; a recreated view starts its own.
        if (animationView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            animationView.stopTimer();
        }
        super.onDestroyView();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

    }

    /**
     * Stops the timer again. Because animationView still refers to the last view, this repeats the
     * stop already done in onDestroyView when both callbacks run.
     */
    @Override
    public final void onDetach() {
        super.onDetach();

        if (animationView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            animationView.stopTimer();
        }

    }

    /**
     * One-shot layout listener: on the first global layout it unregisters itself and then runs
     * setupAnimation. This way the particle setup runs once per registration even though layout
     * passes repeat.
     */
    static class AnimationLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        private CarouselPageFragment mFragment;
        private View mRootView;

        public AnimationLayoutListener(CarouselPageFragment fragment, View rootView) {
            mFragment = fragment;
            mRootView = rootView;
        }

        @Override
        public void onGlobalLayout() {
            // removeOnGlobalLayoutListener exists from API 16; older versions use the deprecated
            // name.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            } else {
                //noinspection deprecation
                mRootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }


            // Removal comes first, so any later layout pass, including one caused by this setup,
            // does not run it again.
            mFragment.setupAnimation();
        }
    }

}
