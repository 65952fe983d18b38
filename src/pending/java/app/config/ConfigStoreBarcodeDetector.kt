package app.config

import android.util.SparseArray

import barcode.ScannedCode

import callbacks.UserInfoCallback

import com.google.android.gms.common.internal.I_2
import com.google.android.gms.internal.vision.zzm
import com.google.android.gms.internal.vision.zzs

import detection.DetectionProcessor
import detection.DetectionResults

import frame.ImageFrame

import rest.WeakFragmentHolder

// Left out of the build: ConfigStore's barcode detector role (Play services vision internals); nothing in the app reaches it.
class ConfigStore : WeakFragmentHolder, UserInfoCallback {

    /**
     * cache is a fresh lock object for processFrame. properties starts null until a processor is
     * stored.
     */
    constructor(context: zzm?) {
        this.cache = Any()
        this.context = context
    }

    /**
     * Detects codes in the frame and hands the results, keyed by the hash of their raw value,
     * to the processor.
     */
    fun processFrame(frame: ImageFrame) {
        // Results are keyed by the raw value's hashCode. SparseArray.append falls back to put when
        // a key is not larger than the last one, so equal raw values, or different ones with the
        // same hash, collapse to the last barcode seen.
        val metadata = frame.metadata
        val options = zzs.zza(frame)
        val buffer = frame.buffer
        I_2.j(buffer)
        val barcodes = (context as zzm).zza(buffer, options)
        val shortMessage = SparseArray<ScannedCode>(barcodes.size)
        for (barcode in barcodes) {
            shortMessage.append(barcode.rawValue.hashCode(), barcode)
        }
        (context as zzm).zzb()
        val barcode = DetectionResults(shortMessage, 20)

        // This locks the object the zzm constructor created. properties stays null until a
        // processor is stored, so frames handled before that throw.
        synchronized(cache!!) {
            val processor = (properties as DetectionProcessor?)
                ?: throw IllegalStateException(
                    "Detector processor must first be set with setProcessor in order to receive detection results."
                )

            processor.receiveDetections(barcode)

        }
    }
}
