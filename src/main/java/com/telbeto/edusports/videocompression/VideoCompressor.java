/*
 * Re-encodes the first video track of a file as H.264 into an MP4 and copies its first audio track
 * unchanged. compress records the paths in the shared statics, posts onStart to the main looper
 * and runs a Job on a new thread. Job feeds extractor samples to a decoder, copies each decoded
 * YUV frame into the encoder's input image, and drains the encoded output into a MediaMuxer. The
 * audio is copied in a second pass once the video has reached end of stream. On a false result or
 * a throw, the target is deleted and onFailure runs on the main thread.
 */
package com.telbeto.edusports.videocompression;

import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.nio.ByteBuffer;

/**
 * Re-encodes the picture of a video as H.264 at a lower bit rate, keeping its size and copying its
 * sound, on a worker thread. The listener hears of it on the UI thread.
 */
public class VideoCompressor {

    /**
     * Every callback is posted to the main looper, and onProgress receives whole percents.
     */
    public interface CompressionListener {
        void onStart();

        void onProgress(float percent);

        void onSuccess();

        /**
         * Unless it is overridden, a failure only runs hideCompressProgress, whose default does
         * nothing.
         */
        default void onFailure() {
            hideCompressProgress();
        }

        default void hideCompressProgress() {
        }
    }

    /** What the screens last recorded: whether they want compression, and its files. A running job goes on. */
    public static Boolean enabled = Boolean.FALSE;
    public static String sourcePath, targetPath;

    /**
     * prepare, setCompressing and the three-argument compress only call this method, and none of
     * them starts a job.
     */
    public static void setCompressionState(Boolean on, String source, String target) {
        enabled = on;
        sourcePath = source;
        targetPath = target;
    }

    public static void prepare(Boolean on, String source, String target) {
        setCompressionState(on, source, target);
    }

    public static void setCompressing(Boolean on, String source, String target) {
        setCompressionState(on, source, target);
    }

    public static void compress(Boolean on, String source, String target) {
        setCompressionState(on, source, target);
    }

    /** Writes the compressed copy of source to target. */
    public static void compress(final String source, final String target, Boolean flag, final CompressionListener listener) {
        // The state is recorded before the job starts, so sourcePath and targetPath name this
        // job's files while it runs.
        setCompressionState(flag, source, target);
        final Handler ui = new Handler(Looper.getMainLooper());
        // onStart is queued before the thread exists, so it runs ahead of any onProgress the job
        // posts later.
        ui.post(listener::onStart);
        new Thread(() -> {
            boolean ok;
            try {
                ok = new Job(source, target, ui, listener).run();
            } catch (Exception | LinkageError e) {
                // A throw counts the same as a false result.
                ok = false;
            }
            // Deletes whatever the muxer wrote, so a failed run leaves no partial file behind.
            if (!ok) new File(target).delete();
            // The lambda needs an effectively final copy of ok.
            final boolean done = ok;
            ui.post(() -> {
                if (done) listener.onSuccess();
                else listener.onFailure();
            });
        }).start();
    }

    private static class Job {
        /**
         * Dequeue timeout in microseconds, that is 10 ms.
         */
        static final long WAIT = 10000;
        final String source, target;
        final Handler ui;
        final CompressionListener listener;
        /**
         * The decoder and encoder dequeues share this object, and each dequeue overwrites it, so a
         * field must be read before the next dequeue.
         */
        final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        MediaMuxer muxer;
        MediaCodec encoder;
        /**
         * videoOut stays -1 until the encoder reports its output format, and run treats -1 after
         * transcoding as failure.
         */
        int videoOut = -1, width, height;
        long duration;
        int lastPercent = -1;
        /**
         * Set by drain once the encoder emits end of stream, which ends the loop in transcode.
         */
        boolean encoded;

        Job(String source, String target, Handler ui, CompressionListener listener) {
            this.source = source;
            this.target = target;
            this.ui = ui;
            this.listener = listener;
        }

        boolean run() throws Exception {
            MediaExtractor extractor = new MediaExtractor();
            extractor.setDataSource(source);
            // Takes the first video track and the first audio track in index order and ignores the
            // rest.
            int video = -1, audio = -1;
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
                if (video < 0 && mime.startsWith("video/")) video = i;
                else if (audio < 0 && mime.startsWith("audio/")) audio = i;
            }
            // With no video track there is nothing to encode, and the false result makes compress
            // delete the target.
            if (video < 0) {
                extractor.release();
                return false;
            }
            MediaFormat in = extractor.getTrackFormat(video);
            width = in.getInteger(MediaFormat.KEY_WIDTH);
            height = in.getInteger(MediaFormat.KEY_HEIGHT);
            // A duration of 0 means unknown, and progress then posts nothing.
            duration = in.containsKey(MediaFormat.KEY_DURATION) ? in.getLong(MediaFormat.KEY_DURATION) : 0;
            MediaFormat out = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
            out.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
            // Two bits per second for each pixel, with a floor: 1280x720 gives 1,843,200, while
            // 320x240 gives 153,600, which is raised to 300,000.
            out.setInteger(MediaFormat.KEY_BIT_RATE, Math.max(width * height * 2, 300000));
            out.setInteger(MediaFormat.KEY_FRAME_RATE, in.containsKey(MediaFormat.KEY_FRAME_RATE) ? in.getInteger(MediaFormat.KEY_FRAME_RATE) : 30);
            out.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 2);
            // Asks the decoder for flexible YUV 4:2:0, so that getOutputImage yields the Y, U and
            // V planes that copy reads.
            in.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
            MediaCodec decoder = MediaCodec.createDecoderByType(in.getString(MediaFormat.KEY_MIME));
            encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            try {
                // The finally below is not reached yet, so a failed muxer releases the codecs and
                // the extractor here.
                muxer = new MediaMuxer(target, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            } catch (Exception e) {
                decoder.release();
                encoder.release();
                extractor.release();
                throw e;
            }
            try {
                // The orientation hint must be set before the muxer starts.
                if (in.containsKey("rotation-degrees")) muxer.setOrientationHint(in.getInteger("rotation-degrees"));
                // The audio track is added now because MediaMuxer takes no new tracks after drain
                // has started it.
                int audioOut = audio < 0 ? -1 : muxer.addTrack(extractor.getTrackFormat(audio));
                decoder.configure(in, null, null, 0);
                encoder.configure(out, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                decoder.start();
                encoder.start();
                // Only the video track is selected, so readSampleData returns video samples alone.
                extractor.selectTrack(video);
                transcode(extractor, decoder);
                if (videoOut < 0) return false;
                if (audioOut >= 0) copyTrack(extractor, video, audio, audioOut);
                muxer.stop();
                return true;
            } finally {
                decoder.release();
                encoder.release();
                muxer.release();
                extractor.release();
            }
        }

        private void transcode(MediaExtractor extractor, MediaCodec decoder) {
            boolean inputDone = false, decoded = false;
            // Each pass feeds at most one sample, moves at most one decoded frame into the
            // encoder, then drains.
            while (!encoded) {
                if (!inputDone) {
                    int i = decoder.dequeueInputBuffer(WAIT);
                    if (i >= 0) {
                        int size = extractor.readSampleData(decoder.getInputBuffer(i), 0);
                        // A negative size means the extractor is exhausted, so an empty
                        // end-of-stream buffer is queued once and feeding stops.
                        if (size < 0) {
                            decoder.queueInputBuffer(i, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            decoder.queueInputBuffer(i, 0, size, extractor.getSampleTime(), 0);
                            extractor.advance();
                        }
                    }
                }
                if (!decoded) {
                    int o = decoder.dequeueOutputBuffer(info, WAIT);
                    if (o >= 0) {
                        // decoded and time are read here because drain, called below, reuses info
                        // and would overwrite them.
                        decoded = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                        long time = info.presentationTimeUs;
                        Image frame = info.size > 0 ? decoder.getOutputImage(o) : null;
                        // While the encoder has no free input buffer, draining its output frees
                        // one.
                        int e;
                        while ((e = encoder.dequeueInputBuffer(WAIT)) < 0) drain();
                        if (frame != null) {
                            copy(frame, encoder.getInputImage(e));
                            frame.close();
                        }
                        // A YUV 4:2:0 frame takes width*height*3/2 bytes, so 1280x720 gives
                        // 1,382,400; with no image the size is 0, carrying only the end flag.
                        encoder.queueInputBuffer(e, 0, frame != null ? width * height * 3 / 2 : 0, time,
                                decoded ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
                        decoder.releaseOutputBuffer(o, false);
                        progress(time);
                    }
                }
                drain();
            }
        }

        /** Hands the encoded picture to the muxer, which starts once the encoder tells its format. */
        private void drain() {
            int o;
            // A timeout of 0 returns as soon as nothing is ready; other info codes are passed
            // over.
            while ((o = encoder.dequeueOutputBuffer(info, 0)) != MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (o == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // Adds the video track and starts the muxer, before any encoded frame is
                    // written.
                    videoOut = muxer.addTrack(encoder.getOutputFormat());
                    muxer.start();
                } else if (o >= 0) {
                    // Codec config buffers are not written as samples, and nothing is written
                    // before the track exists.
                    if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0 && videoOut >= 0) {
                        muxer.writeSampleData(videoOut, encoder.getOutputBuffer(o), info);
                    }
                    encoder.releaseOutputBuffer(o, false);
                    // Stops at end of stream so that nothing after the last buffer is dequeued.
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        encoded = true;
                        return;
                    }
                }
            }
        }

        private void copyTrack(MediaExtractor extractor, int video, int audio, int audioOut) {
            // Switches the extractor from video to audio and rewinds to the start.
            extractor.unselectTrack(video);
            extractor.selectTrack(audio);
            extractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
            MediaFormat format = extractor.getTrackFormat(audio);
            // Sized by the track's max input size, or 1 MiB when the track gives none.
            ByteBuffer buffer = ByteBuffer.allocate(format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)
                    ? format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE) : 1 << 20);
            MediaCodec.BufferInfo sample = new MediaCodec.BufferInfo();
            int size;
            while ((size = extractor.readSampleData(buffer, 0)) >= 0) {
                // The extractor's sync flag becomes the muxer's key frame flag.
                int flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                sample.set(0, size, extractor.getSampleTime(), flags);
                muxer.writeSampleData(audioOut, buffer, sample);
                extractor.advance();
            }
        }

        private void progress(long time) {
            if (duration <= 0) return;
            // A time of 15,000,000 µs in a 60,000,000 µs file gives 25, and the result is capped
            // at 100.
            final int percent = (int) Math.min(100, time * 100 / duration);
            // Posts only when the whole percent changes.
            if (percent == lastPercent) return;
            lastPercent = percent;
            ui.post(() -> listener.onProgress(percent));
        }

        /** Copies the Y, U and V planes of one frame, whatever the row and pixel strides of each side. */
        private static void copy(Image from, Image to) {
            for (int p = 0; p < 3; p++) {
                Image.Plane a = from.getPlanes()[p], b = to.getPlanes()[p];
                // The sizes come from the destination image, and the chroma planes are half of
                // them, so 1280x720 gives 640x360.
                int w = p == 0 ? to.getWidth() : to.getWidth() / 2, h = p == 0 ? to.getHeight() : to.getHeight() / 2;
                ByteBuffer src = a.getBuffer(), dst = b.getBuffer();
                for (int y = 0; y < h; y++) {
                    for (int x = 0; x < w; x++) {
                        // Absolute get and put through each plane's row and pixel strides copy one
                        // byte per pixel, so planar and interleaved layouts both work.
                        dst.put(y * b.getRowStride() + x * b.getPixelStride(), src.get(y * a.getRowStride() + x * a.getPixelStride()));
                    }
                }
            }
        }
    }
}
