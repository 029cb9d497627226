/*
 * Lists the device's audio inputs and outputs through AudioManager, keeps only those whose type is
 * in a fixed table, and exposes them by index as channel counts, names, ids and AudioDeviceInfo
 * objects; it also moves the music or voice-call volume. updateAdis rebuilds both lists, and only
 * the constructor and the two count getters call it, so the index-based getters read the lists as
 * last refreshed and a count should be fetched first for indexes to match. Below API 23 the lists
 * stay empty and the getters return fixed defaults: 1 for counts, an empty name, id 0 and a null
 * info.
 */
package com.midadex.library;

import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.Build.VERSION;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LJAudioManager {

    private AudioManager audioManager;
    private Context ctx;
    /**
     * Filtered devices, cleared and refilled in place by updateAdis; every iDeviceIndex argument
     * indexes one of these two lists.
     */
    private List<AudioDeviceInfo> adiInputs, adiOutputs;
    /**
     * Filled once in the constructor, and 0 whenever the lookup or call fails.
     */
    private int iOutputLatency;

    /**
     * Input types accepted by updateAdis, each mapped to the label that getDeviceInputName appends
     * to the product name.
     */
    @SuppressWarnings("serial")
    private static final Map<Integer, String> allowedAdiInputs = Collections.unmodifiableMap(new LinkedHashMap<Integer, String>() {{
       put(AudioDeviceInfo.TYPE_AUX_LINE, "AUX line");
       put(AudioDeviceInfo.TYPE_BLUETOOTH_A2DP, "bluetooth A2DP");
       put(AudioDeviceInfo.TYPE_BLUETOOTH_SCO, "bluetooth SCO");
       put(AudioDeviceInfo.TYPE_BUILTIN_MIC, "built-in mic");
       put(AudioDeviceInfo.TYPE_USB_ACCESSORY, "USB accessory");
       put(AudioDeviceInfo.TYPE_USB_DEVICE, "USB device");
       put(AudioDeviceInfo.TYPE_USB_HEADSET, "USB headset");
       put(AudioDeviceInfo.TYPE_WIRED_HEADSET, "wired headset");
    }});

    /**
     * Output counterpart of allowedAdiInputs, used the same way by updateAdis and
     * getDeviceOutputName.
     */
    @SuppressWarnings("serial")
    private static final Map<Integer, String> allowedAdiOutputs = Collections.unmodifiableMap(new LinkedHashMap<Integer, String>() {{
        put(AudioDeviceInfo.TYPE_AUX_LINE, "AUX line");
        put(AudioDeviceInfo.TYPE_BLUETOOTH_A2DP, "bluetooth A2DP");
        put(AudioDeviceInfo.TYPE_BLUETOOTH_SCO, "bluetooth SCO");
        put(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER, "built-in speaker");
        put(AudioDeviceInfo.TYPE_HDMI, "HDMI");
        put(AudioDeviceInfo.TYPE_HDMI_ARC, "HDMI ARC");
        put(AudioDeviceInfo.TYPE_USB_ACCESSORY, "USB accessory");
        put(AudioDeviceInfo.TYPE_USB_DEVICE, "USB device");
        put(AudioDeviceInfo.TYPE_USB_HEADSET, "USB headset");
        put(AudioDeviceInfo.TYPE_WIRED_HEADPHONES, "wired headphones");
        put(AudioDeviceInfo.TYPE_WIRED_HEADSET, "wired headset");
    }});

    LJAudioManager(Context _ctx) {
        ctx = _ctx;
        audioManager = (AudioManager) _ctx.getSystemService(Context.AUDIO_SERVICE);

        adiInputs = new ArrayList<AudioDeviceInfo>();
        adiOutputs = new ArrayList<AudioDeviceInfo>();

        try
        {
            // The method is found by name at run time; any exception, including a missing method
            // or a failed cast, leaves the latency at 0.
            Method method = audioManager.getClass().getMethod("getOutputLatency", int.class);
            iOutputLatency = (int) method.invoke(audioManager, AudioManager.STREAM_MUSIC);
        }
        catch (Exception e)
        {
            iOutputLatency = 0;
        }

        // Fills the lists at once so the index getters work even before a count is requested.
        updateAdis();
    }

    private void updateAdis()
    {
        // AudioDeviceInfo and getDevices need API 23; below that both lists keep whatever they
        // held, which is nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
        adiInputs.clear();
        adiOutputs.clear();
        for (AudioDeviceInfo adi : audioManager.getDevices(AudioManager.GET_DEVICES_ALL))
        {
            // Because of the else-if, a device reporting both source and sink is only considered
            // as an input.
            if (adi.isSource())
            {
                if (allowedAdiInputs.containsKey(adi.getType())) {
                    adiInputs.add(adi);
                }
            }
            else if (adi.isSink())
            {
                if (allowedAdiOutputs.containsKey(adi.getType())) {
                    adiOutputs.add(adi);
                }
            }
        }
    }

    //---------------------------------------------------
    //	audio device helper methods
    //---------------------------------------------------
    public int getDeviceOutputCount()
    {
        // Below API 23 one device is reported so callers still see a usable default.
        if (VERSION.SDK_INT < Build.VERSION_CODES.M) return 1;
        updateAdis();
        return adiOutputs.size();
    }
    public int getDeviceInputCount()
    {
        if (VERSION.SDK_INT < Build.VERSION_CODES.M) return 1;
        updateAdis();
        return adiInputs.size();
    }

    public int getDeviceOutputChannelCount(int iDeviceIndex)
    {
        // An index past the end, or an API below 23, yields 1 channel instead of throwing; a
        // negative index is not caught here. Otherwise the device's largest channel count is
        // returned, 0 when it reports none.
        if (iDeviceIndex <= adiOutputs.size() - 1 && VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            AudioDeviceInfo adi = adiOutputs.get(iDeviceIndex);
            int channelCount = 0;
            for (int iCount : adi.getChannelCounts()) channelCount = Math.max(channelCount, iCount);
            return channelCount;
        }
        return 1;
    }
    /**
     * Same as the output version, except that a device reporting no channel counts yields 1
     * instead of 0: an empty array leaves channelCount at 0, and 0 + 1 is returned.
     */
    public int getDeviceInputChannelCount(int iDeviceIndex)
    {
        if (iDeviceIndex <= adiInputs.size() - 1 && VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            AudioDeviceInfo adi = adiInputs.get(iDeviceIndex);
            int channelCount = 0;
            for (int iCount : adi.getChannelCounts()) channelCount = Math.max(channelCount, iCount);
            return channelCount == 0? channelCount +1 : channelCount;
        }
        return 1;
    }

    public String getDeviceOutputName(int iDeviceIndex)
    {
        if (iDeviceIndex <= adiOutputs.size() - 1 && VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            AudioDeviceInfo adi = adiOutputs.get(iDeviceIndex);
            // Joins the product name and the table label, so a product named P of type
            // TYPE_USB_HEADSET gives "P USB headset".
            return adi.getProductName() + " " + allowedAdiOutputs.get(adi.getType());
        }
        return "";
    }

    public String getDeviceInputName(int iDeviceIndex)
    {
        if (iDeviceIndex <= adiInputs.size() - 1 && VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            AudioDeviceInfo adi = adiInputs.get(iDeviceIndex);
            return adi.getProductName() + " " + allowedAdiInputs.get(adi.getType());
        }
        return "";
    }

    /**
     * The index must be in range for the chosen list, since the info from getDeviceInfo is used
     * without a null check.
     */
    public int getDeviceId(int iDeviceIndex, boolean bIsInputDevice)
    {
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M) { return 0; }
        AudioDeviceInfo audioDeviceInfo = getDeviceInfo(iDeviceIndex, bIsInputDevice);
        return audioDeviceInfo.getId();
    }

    /**
     * Picks the input or output list as last refreshed; an index past the end gives null, while a
     * negative one makes get throw.
     */
    public AudioDeviceInfo getDeviceInfo(int iDeviceIndex, boolean bIsInputDevice)
    {
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M) { return null; }
        List<AudioDeviceInfo> list;
        if (bIsInputDevice) {list = adiInputs; } else { list = adiOutputs; }
        if (iDeviceIndex > list.size()-1) { return null; }
        return list.get(iDeviceIndex);
    }

    /**
     * Output requests act on STREAM_MUSIC and input requests on STREAM_VOICE_CALL; false is
     * returned when the volume is fixed or setting the music volume throws, true otherwise.
     */
    public boolean setStreamVolume(int iDeviceIndex, boolean bIsInputDevice, int idB) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && audioManager.isVolumeFixed()) return false;
        if (!bIsInputDevice) {
            int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            int streamMin = Build.VERSION.SDK_INT < Build.VERSION_CODES.P? 0 : audioManager.getStreamMinVolume(AudioManager.STREAM_MUSIC);
            int streamMax = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            int vol;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                // Here idB only gives a direction: with current 5 and max 15, idB -3 gives 4, idB
                // 2 gives 6 and idB 0 keeps 5, and the result never leaves streamMin..streamMax.
                vol = idB < 0? Math.max(current - 1, streamMin) :
                      idB > 0? Math.min(current + 1, streamMax) : current;
            }
            else {
                // pick the volume step whose level in dB is closest to idB
                long minDistance = Long.MAX_VALUE;
                vol = streamMin;
                AudioDeviceInfo deviceInfo = getDeviceInfo(iDeviceIndex, bIsInputDevice);
                // Every step from streamMin to streamMax is tried.
                // The device must be in range, as deviceInfo is used without a null check.
                for (int i = streamMin; i <= streamMax; i++) {
                    // The cast truncates toward zero, so a step at -12.7 dB compares as -12.
                    int valDb = (int) audioManager.getStreamVolumeDb(AudioManager.STREAM_MUSIC, i, deviceInfo.getType());
                    // in long, as the lowest step's -Infinity dB becomes Integer.MIN_VALUE
                    long distance = Math.abs((long) valDb - idB);
                    // Strict less-than keeps the lower step on a tie, and the first step always
                    // wins since minDistance starts at Long.MAX_VALUE.
                    if (distance < minDistance)
                    {
                        vol = i;
                        minDistance = distance;
                    }
                }
            }

            try
            {
                // FLAG_SHOW_UI brings up the system volume panel; any exception here is logged and
                // turned into false.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, vol, AudioManager.FLAG_SHOW_UI);
            } catch (Exception e) {
                Log.d("NCH", "The user's phone is in Do Not Disturb Mode." + e.getMessage());
                return false;
            }

        } else {
            int current = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
            // getStreamMinVolume exists from API 28; below that the lowest step is 0.
            int streamMin = Build.VERSION.SDK_INT < Build.VERSION_CODES.P? 0 : audioManager.getStreamMinVolume(AudioManager.STREAM_VOICE_CALL);
            int streamMax = audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
            // Voice-call volume only ever moves by one step, whatever the API level.
            int vol = idB < 0? Math.max(current - 1, streamMin) :
                      idB > 0? Math.min(current + 1, streamMax) : current;
            // Unlike the music branch, an exception from this call is not caught and reaches the
            // caller.
            audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, vol, AudioManager.FLAG_SHOW_UI);
        }
        return true;
    }
}
