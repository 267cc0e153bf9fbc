/*
 * Shows a series of full-screen logos before the core goes on. onCreate reads the LOGO, DURATION
 * and optional BACKGROUND settings, builds one timer task per logo, and registers this object as a
 * core callback. When message 47872 arrives, handleMessage schedules every logo at its running
 * start time and schedules this task after the total of all durations. Logos lasting ten seconds
 * or more also respond to a tap, which cuts the sequence short.
 */
package org.briviro.plugin.feature;

import android.graphics.Color;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;

import com.app.runtime.feature.ResultListener;
import com.app.runtime.util.ConfigParser;
import com.app.runtime.util.PathUtil;

import java.io.IOException;

import org.briviro.core.Core;
import org.briviro.core.ImageSupport;
import org.briviro.core.Platform;
import org.briviro.core.ViewManager;

public class SplashScreen extends java.util.TimerTask implements ResultListener, Core.Callback{

    private SplashLogo[] logos;

    @Override
    public boolean handleMessage(Message msg) {
        // Only message 47872 is claimed; every other message returns false.
        boolean handled = false;
        // core message that starts the splash; it is sent again once the last logo is done
        if(msg.what == 47872){
            int delay = 0;
            for(SplashLogo logo : logos){
                Platform.getTimer().schedule(
                        logo, delay);
                // Start times add up, so with durations 2000 and 3000 ms the logos show at 0 and
                // 2000 ms and this task runs at 5000 ms.
                delay += logo.duration;
            }
            Platform.getTimer().schedule(this, delay);
            // The callback is dropped here, so the 47872 that run() sends later is not handled
            // here again and does not restart the logos.
            Core.removeCallback(this);
            handled = true;
        }
        return handled;
    }

    @Override
    public void onCreate(String sourceConfig) {
        ConfigParser config = new ConfigParser(sourceConfig);
        // LOGO and DURATION are ';'-separated lists paired by index, so DURATION needs at least as
        // many entries as LOGO.
        String []logoFiles = config.getValue("LOGO").split(";");
        String []logoDuration = config.getValue("DURATION").split(";");
        String bgColorsStr = config.getValue("BACKGROUND");
        int bgColors[] = null;
        if(bgColorsStr != null){
            String bgColorStrs[] = bgColorsStr.split(";");
            bgColors = new int[bgColorStrs.length];
            for(int i = 0;i<bgColorStrs.length;i++){
                // Colours are parsed as hex, so "ff0000" gives 0xff0000.
                bgColors[i] = Integer.parseInt(bgColorStrs[i],0x10);
            }
        }
        logos = new SplashLogo[logoFiles.length];
        for(int i=0;i<logos.length;i++){
            // Seconds become milliseconds; "12" gives 12000, which reaches the 10000 limit and
            // makes that logo clickable.
            int duration = Integer.parseInt(logoDuration[i])*1000;
            if(duration >= 10000){
                logos[i] = new ClickableSplash(
                        logoFiles[i]);
            } else {
                logos[i] = new SplashLogo(
                        logoFiles[i]);
            }
            int bgColor = Color.WHITE;
            if(bgColors != null){
                // Alpha is forced to full, so 0x00ff00 becomes 0xff00ff00. When BACKGROUND is
                // present it needs one entry per logo.
                bgColor = bgColors[i] | 0xff000000;
            }
            Log.d(getName(), "Splash[" + i + "]background color is " + Integer.toHexString(bgColor));
            logos[i].view.setBackgroundColor(bgColor);
            logos[i].duration = duration;
        }
        // Registration comes last, so logos is filled before handleMessage can run.
        Core.addCallback(this);
    }

    @Override
    public String getName() {
        return "SplashScreen";
    }

    @Override
    public void onDestroy() {
        for(int i=0;i<logos.length;i++){
            logos[i] = null;
        }
        logos = null;
    }

    @Override
    public void run() {
        Core.sendMessage(47872);
    }

    /**
     * Timer task that shows its own view through ViewManager when its start time comes. It reports
     * no transparency.
     */
    private class SplashLogo extends java.util.TimerTask implements ViewManager.ManagedView{

        ImageView view;
        int duration;

        public SplashLogo(String imgPath){
            view = new ImageView(Platform.getActivity());
            try {
                view.setImageBitmap(ImageSupport.decodeBitmap(
                        Platform.openStream(PathUtil.resolvePath(imgPath))));
                view.setScaleType(ImageView.ScaleType.FIT_CENTER);
                view.setLayoutParams(new LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            } catch (IOException e) {
                Log.w(SplashScreen.this.getName(), "Error loading the logo bitmap." + e);
                e.printStackTrace();
            }
        }

        @Override
        public View getView() {
            return view;
        }

        @Override
        public void run() {
            ViewManager.showView(this);
        }

        @Override
        public void showNotify() {
        }

        @Override
        public void hideNotify() {
        }

        @Override
        public boolean hasTransparency() {
            return false;
        }

    }

    private class ClickableSplash extends SplashLogo implements OnClickListener{

        public ClickableSplash(String imgPath) {
            super(imgPath);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // A tap sends the start message early. The logos still to come and the final message
            // are cancelled, so the MIDlet starts once and no logo covers it.
            for (SplashLogo logo : logos) {
                logo.cancel();
            }
            // TimerTask.cancel returns true only if it stopped a pending run. If the final task
            // has already fired, no second message is sent.
            if (SplashScreen.this.cancel()) {
                Core.sendMessage(47872);
            }
        }

    }

}
