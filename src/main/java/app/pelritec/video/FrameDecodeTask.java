/*
 * Runs one compressed frame against a shared PelriTecDecoder. The frame is refused if its session
 * generation is stale, the decoder is stopped or has failed, or no decoder is registered for its
 * codec. For h264 and h265 keyframes with dynamic resolution enabled, the Annex B parameter sets
 * are parsed for the cropped picture size, and a changed size makes the decoder select a decoder
 * for it. The frame then goes to enqueueFrameDefault undecoded when there is no surface or a
 * keyframe is awaited, or is queued as an InputFrame and fed to MediaCodec. Each return path ends
 * in reportFailure, enqueueFrameDefault, enqueueFrame or handleDecodeError.
 */
package app.pelritec.video;

import io.flutter.plugin.common.MethodChannel;

import android.media.MediaCodec;
import android.os.SystemClock;

import app.pelritec.bits.BitReader;
import app.pelritec.stats.FrameCounter;
import kotlin.Pair;
import kotlin.ranges.IntProgression;
import kotlin.ranges.IntRange;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class FrameDecodeTask implements Runnable {
    public final PelriTecDecoder decoder;
    public final byte[] data;
    public final String codec;
    /**
     * frameIndex, timestamp and isKeyframe are boxed here but are unboxed when run builds its
     * Submission, so all three must be non-null by then.
     */
    public final Long frameIndex;
    public final Long timestamp;
    public final Boolean isKeyframe;
    public final boolean display;
    /**
     * run subtracts this from SystemClock.elapsedRealtimeNanos, so it must come from that clock;
     * the difference divided by 1000 gives the microseconds passed to the enqueue calls.
     */
    public final long acceptedAtNs;
    /**
     * Must still equal decoder.sessionGeneration when run starts, otherwise the frame is refused
     * as disposed.
     */
    public final long generation;
    public final MethodChannel.Result result;

    public FrameDecodeTask(PelriTecDecoder decoder, byte[] data, String codec, Long frameIndex, Long timestamp, Boolean isKeyframe, boolean display, long acceptedAtNs, long generation, MethodChannel.Result result) {
        this.decoder = decoder;
        this.data = data;
        this.codec = codec;
        this.frameIndex = frameIndex;
        this.timestamp = timestamp;
        this.isKeyframe = isKeyframe;
        this.display = display;
        this.acceptedAtNs = acceptedAtNs;
        this.generation = generation;
        this.result = result;
    }

    /**
     * Checks run in a fixed order: disposal, an earlier failure, codec support, an optional
     * resolution change, then the surface and keyframe gates, and only after all of them is
     * startCodec called.
     */
    @Override // java.lang.Runnable
    public final void run() {
        // Unboxes the three boxed fields; a null in any of them throws NullPointerException here,
        // before any check or report.
        Submission submission = new Submission(data, codec, this.frameIndex, this.timestamp, this.isKeyframe, this.display, this.acceptedAtNs, generation, result);
        // A generation mismatch means the session was replaced after this task was created; not
        // running or closed covers a stopped decoder. Either way the frame is refused before any
        // codec work.
        if (generation != decoder.sessionGeneration || !decoder.running || decoder.closed) {
            decoder.reportFailure("decoder_disposed", "Decoder was disposed before accepting the frame", result);
            return;
        }
        // A failure recorded by an earlier frame makes this frame fail fast with the same message
        // for as long as errorMessage stays set.
        String errorMessage = decoder.errorMessage;
        if (errorMessage != null) {
            decoder.reportFailure("decoder_failure", errorMessage, result);
            return;
        }
        // The codec key must have an entry in decodersByKey; the entry found here may be replaced
        // below when a keyframe announces a new size.
        DecoderChoice decoderChoice = decoder.decodersByKey.get(codec);
        if (decoderChoice == null) {
            decoder.reportFailure("unsupported_codec", "The negotiated codec has no Android decoder", result);
            return;
        }
        // Parameter sets are inspected only for keyframes and only while dynamic resolution is
        // enabled; other frames keep the current decoder choice.
        if (decoder.dynamicResolutionEnabled && submission.isKeyframe) {
            // Stays null for codecs other than h264 and h265, and when the frame holds no
            // parameter set, which skips the resolution check.
            ParameterSetInspection inspection;
            if (codec.equals("h264") || codec.equals("h265")) {
                // Locate Annex B start codes as (start code offset, payload offset) pairs
                ArrayList<Pair<Integer, Integer>> startCodes = new ArrayList<>();
                int position = 0;
                while (true) {
                    // At least three bytes must remain from position; once fewer remain, scanning
                    // stops. For a 10-byte frame the last position tested is 7.
                    int fourthByte = position + 3;
                    if (fourthByte > data.length) {
                        break;
                    }
                    int codeLength;
                    // The four-byte form is tested first, so a 00 00 00 01 code is recorded as
                    // starting at its first zero byte.
                    if (position + 4 <= data.length && data[position] == 0 && data[position + 1] == 0 && data[position + 2] == 0 && data[fourthByte] == 1) {
                        codeLength = 4;
                    } else if (data[position] == 0 && data[position + 1] == 0 && data[position + 2] == 1) {
                        codeLength = 3;
                    } else {
                        codeLength = 0;
                    }
                    // No start code at this byte: move on by one, so codes are found at any
                    // alignment.
                    if (codeLength == 0) {
                        position++;
                        continue;
                    }
                    // Each pair holds where the start code begins and where the unit after it
                    // begins. For 00 00 00 01 67 at offset 0 the pair is (0, 4) and scanning
                    // resumes at 4.
                    Integer codeStart = position;
                    position += codeLength;
                    Integer payloadStart = position;
                    startCodes.add(new Pair<>(codeStart, payloadStart));
                }
                List<IntRange> units;
                // Data without any start code yields no units, so no flag is set and inspection
                // ends up null.
                if (startCodes.isEmpty()) {
                    units = Collections.emptyList();
                } else {
                    // Sized for one unit per start code; empty units are dropped, so the list may
                    // end up shorter.
                    ArrayList<IntRange> unitList = new ArrayList<>(startCodes.size());
                    units = unitList;
                    int count = startCodes.size();
                    int index = 0;
                    while (index < count) {
                        // A unit runs from its own payload offset to the next code's first byte,
                        // or to the end of data for the last one. For 00 00 01 67 AA 00 00 00 01
                        // 68 BB the codes are (0, 3) and (5, 9), giving units 3..4 and 9..10.
                        int start = startCodes.get(index).getSecond();
                        index++;
                        int end;
                        if (index < startCodes.size()) {
                            end = startCodes.get(index).getFirst();
                        } else {
                            end = data.length;
                        }
                        // Trailing zero bytes are not part of the NAL unit
                        for (; end > start && data[end - 1] == 0; end--) {}
                        // IntRange is inclusive, hence end - 1; a unit that is empty or all zeros
                        // is dropped, so every kept unit has a byte at getFirst().
                        if (end > start) {
                            unitList.add(new IntRange(start, end - 1));
                        }
                    }
                }
                Iterator<IntRange> iterator = units.iterator();
                // Each flag is set when a unit of that kind is present, whether or not its
                // contents parse; hasVps can only become true for h265.
                boolean hasVps = false;
                boolean hasSps = false;
                boolean hasPps = false;
                // Keeps the size from the most recent SPS that parsed; a later SPS in the same
                // frame overwrites it, and a failed parse leaves the earlier value.
                Resolution dimensions = null;
                while (iterator.hasNext()) {
                    IntProgression unit = iterator.next();
                    boolean isH264 = codec.equals("h264");
                    // Reset for every unit; only the h265 branch reads it, lowering it to 1 for
                    // formats other than 4:2:0.
                    long chromaHeightFactor = 2L;
                    if (isH264) {
                        int offset = unit.getFirst();
                        // The low five bits of the first byte give the H.264 unit type: 7, a
                        // sequence parameter set, is parsed; 8, a picture parameter set, is only
                        // flagged; all others are skipped.
                        int nalType = data[offset] & 0x1f;
                        if (nalType != 7) {
                            if (nalType != 8) {
                                continue;
                            }
                            hasPps = true;
                            continue;
                        }
                        // Skips the one-byte unit header; last + 1 turns the inclusive range end
                        // into the exclusive end passed to NalUtils.unescapeRbsp.
                        offset++;
                        byte[] rbsp = NalUtils.unescapeRbsp(data, offset, unit.getLast() + 1);
                        BitReader reader = new BitReader(rbsp);
                        // A BitReader read that cannot complete returns null, and skipBits returns
                        // false; most such results end the parse with parsed = null, while the
                        // separate-plane and cropping flags treat a null as 0.
                        Long profileBits = reader.readBits(8);
                        Resolution parsed;
                        // break done skips the null assignment at the end of the invalid block;
                        // break invalid, or any failed check that falls out of the nested ifs,
                        // reaches parsed = null.
                        done: {
                            invalid: {
                                if (profileBits != null) {
                                    int profileIdc = (int) profileBits.longValue();
                                    // Constraint flags and level_idc, then seq_parameter_set_id
                                    if (reader.skipBits(16) && reader.readUnsigned() != null) {
                                        int separateColourPlane;
                                        int chromaFormat;
                                        // Only profiles in NalUtils.chromaFormatProfiles carry the
                                        // chroma format, bit depth and scaling fields; for the
                                        // rest the else branch assumes 4:2:0 (chromaFormat 1)
                                        // without separate colour planes.
                                        if (NalUtils.chromaFormatProfiles.contains(profileIdc)) {
                                            Integer chromaValue = reader.readUnsigned();
                                            if (chromaValue == null) {
                                                break invalid;
                                            }
                                            chromaFormat = chromaValue;
                                            // A chroma format outside 0..3 ends the parse.
                                            if (chromaFormat < 0 || chromaFormat >= 4) {
                                                break invalid;
                                            }
                                            Integer separateFlag;
                                            // The separate colour plane flag is present only for
                                            // 4:4:4 (chromaFormat 3); a null read counts as 0
                                            // rather than ending the parse.
                                            if (chromaFormat == 3 && (separateFlag = reader.readBit()) != null
                                                    && separateFlag.intValue() == 1) {
                                                separateColourPlane = 1;
                                            } else {
                                                separateColourPlane = 0;
                                            }
                                            // Luma and chroma bit depths, then the transform bypass flag
                                            if (reader.readUnsigned() == null || reader.readUnsigned() == null || reader.readBit() == null) {
                                                break invalid;
                                            }
                                            // When scaling matrices are present, every list still
                                            // has to be walked so the reader reaches the later
                                            // fields; the values themselves are discarded.
                                            Integer scalingMatrixFlag = reader.readBit();
                                            if (scalingMatrixFlag == null) {
                                                break invalid;
                                            }
                                            if (scalingMatrixFlag.intValue() == 1) {
                                                // 4:4:4 has 12 lists and the other formats 8; lists
                                                // 0 to 5 hold 16 entries, the rest 64.
                                                int listCount = chromaFormat == 3 ? 12 : 8;
                                                for (int list = 0; list < listCount; list++) {
                                                    Integer listPresent = reader.readBit();
                                                    if (listPresent == null) {
                                                        break invalid;
                                                    }
                                                    if (listPresent.intValue() == 1) {
                                                        int listSize;
                                                        if (list < 6) {
                                                            listSize = 16;
                                                        } else {
                                                            listSize = 64;
                                                        }
                                                        int lastScale = 8;
                                                        int nextScale = 8;
                                                        for (int entry = 0; entry < listSize; entry++) {
                                                            if (nextScale != 0) {
                                                                Integer deltaScale = reader.readSigned();
                                                                if (deltaScale == null) {
                                                                    break invalid;
                                                                }
                                                                // The delta is applied modulo 256: with lastScale 8,
                                                                // a delta of 5 gives 13, while a delta of -8 gives
                                                                // 0, after which the remaining entries of the list
                                                                // read no bits.
                                                                nextScale = (deltaScale.intValue() + lastScale + 256) % 256;
                                                            }
                                                            if (nextScale != 0) {
                                                                lastScale = nextScale;
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        } else {
                                            separateColourPlane = 0;
                                            chromaFormat = 1;
                                        }
                                        // log2_max_frame_num_minus4
                                        if (reader.readUnsigned() != null) {
                                            Integer pocTypeValue = reader.readUnsigned();
                                            if (pocTypeValue != null) {
                                                int pocType = pocTypeValue;
                                                // Picture order count type 0 reads one more value,
                                                // type 1 reads the fields below, and any other type
                                                // reads nothing further.
                                                if (pocType != 0) {
                                                    if (pocType == 1) {
                                                        if (reader.readBit() == null || reader.readSigned() == null || reader.readSigned() == null) {
                                                            break invalid;
                                                        }
                                                        Integer cycleValue = reader.readUnsigned();
                                                        if (cycleValue == null) {
                                                            break invalid;
                                                        }
                                                        int cycleLength = cycleValue;
                                                        // The cycle length is capped at 255; a larger value
                                                        // ends the parse instead of driving a long read
                                                        // loop.
                                                        if (cycleLength > 255) {
                                                            break invalid;
                                                        }
                                                        // Each cycle offset is read only to advance the
                                                        // reader.
                                                        for (int cycle = 0; cycle < cycleLength; cycle++) {
                                                            if (reader.readSigned() == null) {
                                                                break invalid;
                                                            }
                                                        }
                                                    }
                                                } else if (reader.readUnsigned() == null) {
                                                    break invalid;
                                                }
                                                // max_num_ref_frames and gaps_in_frame_num_allowed_flag
                                                if (reader.readUnsigned() != null && reader.readBit() != null) {
                                                    Integer widthValue = reader.readUnsigned();
                                                    if (widthValue != null) {
                                                        // The coded width is the read value plus one, in
                                                        // macroblocks, held as long so the multiplication by
                                                        // 16 below stays out of int range.
                                                        long widthInMbs = widthValue.intValue() + 1L;
                                                        Integer heightValue = reader.readUnsigned();
                                                        if (heightValue != null) {
                                                            // Height is counted in map units, which cover two
                                                            // macroblock rows when frameMbsOnly is 0;
                                                            // fieldFactor applies that below.
                                                            long heightInMapUnits = heightValue.intValue() + 1L;
                                                            Integer frameMbsOnlyValue = reader.readBit();
                                                            if (frameMbsOnlyValue != null) {
                                                                int frameMbsOnly = frameMbsOnlyValue;
                                                                // mb_adaptive_frame_field_flag only without frame_mbs_only, then direct_8x8_inference_flag
                                                                if ((frameMbsOnly != 0 || reader.readBit() != null)
                                                                        && reader.readBit() != null) {
                                                                    // A null cropping flag counts as no cropping, so all
                                                                    // four offsets stay 0.
                                                                    Integer croppingFlag = reader.readBit();
                                                                    long cropLeft;
                                                                    long cropRight;
                                                                    long cropTop;
                                                                    long cropBottom;
                                                                    if (croppingFlag != null && croppingFlag.intValue() == 1) {
                                                                        Integer leftValue = reader.readUnsigned();
                                                                        if (leftValue == null) {
                                                                            break invalid;
                                                                        }
                                                                        cropLeft = leftValue.intValue();
                                                                        Integer rightValue = reader.readUnsigned();
                                                                        if (rightValue == null) {
                                                                            break invalid;
                                                                        }
                                                                        cropRight = rightValue.intValue();
                                                                        Integer topValue = reader.readUnsigned();
                                                                        if (topValue == null) {
                                                                            break invalid;
                                                                        }
                                                                        cropTop = topValue.intValue();
                                                                        Integer bottomValue = reader.readUnsigned();
                                                                        if (bottomValue == null) {
                                                                            break invalid;
                                                                        }
                                                                        cropBottom = bottomValue.intValue();
                                                                    } else {
                                                                        cropBottom = 0L;
                                                                        cropLeft = 0L;
                                                                        cropRight = 0L;
                                                                        cropTop = 0L;
                                                                    }
                                                                    // With separate colour planes the crop units are
                                                                    // those of monochrome, so chromaFormat is forced to
                                                                    // 0.
                                                                    if (separateColourPlane != 0) {
                                                                        chromaFormat = 0;
                                                                    }
                                                                    // The horizontal crop unit is 2 luma samples for
                                                                    // 4:2:0 and 4:2:2 and 1 otherwise; the chromaFormat
                                                                    // 0 check below sets the same value 1.
                                                                    long cropUnitX = chromaFormat != 1 && chromaFormat != 2 ? 1L
                                                                            : 2L;
                                                                    // The vertical crop unit before field doubling: 2
                                                                    // for 4:2:0, 1 for 4:2:2 and 4:4:4.
                                                                    long subHeight = chromaFormat == 1 ? 2L : 1L;
                                                                    // 1 when frameMbsOnly is 1 and 2 when it is 0,
                                                                    // doubling both the coded height and the vertical
                                                                    // crop unit.
                                                                    long fieldFactor = 2L - frameMbsOnly;
                                                                    if (chromaFormat == 0) {
                                                                        cropUnitX = 1L;
                                                                    }
                                                                    // Example for progressive 1080p 4:2:0: 120
                                                                    // macroblocks wide gives 1920; 68 map units give 68
                                                                    // * 16 * 1 = 1088 rows, and a bottom crop of 4
                                                                    // removes 4 * 2 * 1 = 8, leaving 1080.
                                                                    parsed = NalUtils.toDimensions(widthInMbs * 16L - (cropLeft + cropRight) * cropUnitX,
                                                                            heightInMapUnits * 16L * fieldFactor - (cropTop + cropBottom)
                                                                            * (chromaFormat == 0 ? fieldFactor : subHeight * fieldFactor));
                                                                    break done;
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
                            parsed = null;
                        }
                        // NalUtils.toDimensions can give null; the size from an earlier SPS, if
                        // any, is then kept.
                        if (parsed != null) {
                            dimensions = parsed;
                        }
                    } else {
                        // H.265 units have a two-byte header, so shorter units are skipped before
                        // the type is read.
                        int last = unit.getLast();
                        int offset = unit.getFirst();
                        if (last - offset + 1 < 2) {
                            continue;
                        }
                        // The unit type is bits 1 to 6 of the first header byte: 0x40 gives 32
                        // (VPS), 0x42 gives 33 (SPS), 0x44 gives 34 (PPS); the mask also drops the
                        // sign bits from widening the byte to int.
                        switch (data[offset] >>> 1 & 0x3f) {
                            case 32:
                                hasVps = true;
                                continue;
                            case 33:
                                {
                                    // Skips both header bytes and turns the inclusive last index
                                    // into the exclusive end passed to unescapeRbsp.
                                    offset += 2;
                                    last++;
                                    byte[] rbsp = NalUtils.unescapeRbsp(data, offset, last);
                                    BitReader reader = new BitReader(rbsp);
                                    Resolution parsed;
                                    done: {
                                        invalid: {
                                            // sps_video_parameter_set_id
                                            if (reader.skipBits(4)) {
                                                // The three-bit value read here is used directly as
                                                // the number of sub-layer entries in the profile,
                                                // tier and level data that follows.
                                                Long subLayersBits = reader.readBits(3);
                                                if (subLayersBits != null) {
                                                    int maxSubLayers = (int) subLayersBits.longValue();
                                                    // Temporal id nesting flag, then the general profile, tier and level
                                                    if (reader.readBit() != null && maxSubLayers >= 0 && maxSubLayers < 8 && reader.skipBits(96)) {
                                                        boolean[] profilePresent = new boolean[maxSubLayers];
                                                        boolean[] levelPresent = new boolean[maxSubLayers];
                                                        for (int layer = 0; layer < maxSubLayers; layer++) {
                                                            Integer profileFlag = reader.readBit();
                                                            // A missing bit counts as not present rather than
                                                            // failing, so the skips below read fewer bits.
                                                            profilePresent[layer] = profileFlag != null && profileFlag.intValue() == 1;
                                                            Integer levelFlag = reader.readBit();
                                                            levelPresent[layer] = levelFlag != null && levelFlag.intValue() == 1;
                                                        }
                                                        if (maxSubLayers > 0) {
                                                            // When sub-layers exist, the flag pairs are padded
                                                            // to eight with two reserved bits each: a value of 2
                                                            // means 6 reserved pairs, 12 bits.
                                                            int reservedCount = 8 - maxSubLayers;
                                                            for (int reserved = 0; reserved < reservedCount; reserved++) {
                                                                if (!reader.skipBits(2)) {
                                                                    break invalid;
                                                                }
                                                            }
                                                        }
                                                        // Each pass first skips one sub-layer's present
                                                        // fields; once layer reaches maxSubLayers the
                                                        // remaining SPS fields are parsed, and every plain
                                                        // break leaves the loop and ends at parsed = null.
                                                        int layer = 0;
                                                        while (true) {
                                                            if (layer >= maxSubLayers) {
                                                                // sps_seq_parameter_set_id
                                                                if (reader.readUnsigned() != null) {
                                                                    Integer chromaValue = reader.readUnsigned();
                                                                    if (chromaValue != null) {
                                                                        int chromaFormat = chromaValue;
                                                                        // A chroma format outside 0..3 ends the parse.
                                                                        if (chromaFormat >= 0 && chromaFormat < 4) {
                                                                            Integer separateFlag;
                                                                            int separateColourPlane;
                                                                            // As in H.264, the flag exists only for 4:4:4 and a
                                                                            // null read counts as 0.
                                                                            if (chromaFormat == 3 && (separateFlag = reader.readBit()) != null
                                                                                    && separateFlag.intValue() == 1) {
                                                                                separateColourPlane = 1;
                                                                            } else {
                                                                                separateColourPlane = 0;
                                                                            }
                                                                            Integer widthValue = reader.readUnsigned();
                                                                            if (widthValue != null) {
                                                                                // H.265 gives width and height directly in luma
                                                                                // samples, so no macroblock scaling applies.
                                                                                long width = widthValue.intValue();
                                                                                Integer heightValue = reader.readUnsigned();
                                                                                if (heightValue != null) {
                                                                                    long height = heightValue.intValue();
                                                                                    Integer conformanceFlag = reader.readBit();
                                                                                    long cropLeft;
                                                                                    long cropRight;
                                                                                    long cropTop;
                                                                                    long cropBottom;
                                                                                    // A null conformance window flag counts as no
                                                                                    // cropping; a missing offset breaks out of the layer
                                                                                    // loop and ends at parsed = null.
                                                                                    if (conformanceFlag != null && conformanceFlag.intValue() == 1) {
                                                                                        Integer leftValue = reader.readUnsigned();
                                                                                        if (leftValue == null) {
                                                                                            break;
                                                                                        }
                                                                                        cropLeft = leftValue.intValue();
                                                                                        Integer rightValue = reader.readUnsigned();
                                                                                        if (rightValue == null) {
                                                                                            break;
                                                                                        }
                                                                                        cropRight = rightValue.intValue();
                                                                                        Integer topValue = reader.readUnsigned();
                                                                                        if (topValue == null) {
                                                                                            break;
                                                                                        }
                                                                                        cropTop = topValue.intValue();
                                                                                        Integer bottomValue = reader.readUnsigned();
                                                                                        if (bottomValue == null) {
                                                                                            break;
                                                                                        }
                                                                                        cropBottom = bottomValue.intValue();
                                                                                    } else {
                                                                                        cropBottom = 0L;
                                                                                        cropLeft = 0L;
                                                                                        cropRight = 0L;
                                                                                        cropTop = 0L;
                                                                                    }
                                                                                    if (separateColourPlane != 0) {
                                                                                        chromaFormat = 0;
                                                                                    }
                                                                                    // The horizontal crop unit is 2 for 4:2:0 and 4:2:2,
                                                                                    // else 1; the vertical unit stays 2 only for 4:2:0.
                                                                                    long subWidth = chromaFormat != 1 && chromaFormat != 2 ? 1L
                                                                                            : 2L;
                                                                                    if (chromaFormat != 1) {
                                                                                        chromaHeightFactor = 1L;
                                                                                    }
                                                                                    // Example: a 1920x1088 coded 4:2:0 picture with a
                                                                                    // bottom offset of 4 gives width 1920 and height
                                                                                    // 1088 - 4 * 2 = 1080.
                                                                                    parsed = NalUtils.toDimensions(width - (cropLeft + cropRight) * subWidth,
                                                                                            height - (cropTop + cropBottom) * chromaHeightFactor);
                                                                                    break done;
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                                // Reached when any field after the sub-layer data is
                                                                // missing or out of range.
                                                                break;
                                                            }
                                                            // Skip the sub-layer profile and level fields that are present
                                                            if (profilePresent[layer] && !reader.skipBits(88) || levelPresent[layer] && !reader.skipBits(8)) {
                                                                break;
                                                            }
                                                            layer++;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        parsed = null;
                                    }
                                    // As in H.264, a null here keeps any size found earlier in the
                                    // frame.
                                    if (parsed != null) {
                                        dimensions = parsed;
                                    }
                                    // Leaves the switch instead of continuing, so this SPS is
                                    // flagged below whether or not its parse gave a size.
                                    break;
                                }
                            case 34:
                                hasPps = true;
                                continue;
                            // Other unit types are ignored.
                            default:
                                continue;
                        }
                    }
                    // Only SPS units of either codec reach this line; every other case ends the
                    // iteration with continue.
                    hasSps = true;
                }
                // A frame with no parameter set gives null; otherwise the three flags and any
                // parsed size are recorded together.
                if (!hasVps && !hasSps && !hasPps) {
                    inspection = null;
                } else {
                    inspection = new ParameterSetInspection(dimensions, hasVps, hasSps, hasPps);
                }
            } else {
                inspection = null;
            }
            // A null inspection, or a frame whose SPS did not parse, leaves size null and the
            // current decoder choice in use.
            Resolution size = inspection != null ? inspection.dimensions : null;
            // Only a size that differs from decoder.currentWidth or currentHeight calls
            // selectDecoder, so a repeat keyframe with the same SPS changes nothing.
            if (size != null && (size.width != decoder.currentWidth || size.height != decoder.currentHeight)) {
                try {
                    // The returned choice may differ from the one looked up by codec key; it is
                    // the one passed to startCodec below.
                    decoderChoice = decoder.selectDecoder(decoderChoice, size);
                } catch (Throwable th) {
                    // Any failure resets the codec before reporting unsupported_resolution,
                    // falling back to a fixed message when the exception has none.
                    decoder.resetCodec();
                    String message = th.getMessage();
                    if (message == null) {
                        message = "Decoder rejected the stream resolution";
                    }
                    decoder.reportFailure("unsupported_resolution", message, submission.result);
                    return;
                }
            }
        }
        // Without an output surface the frame is not decoded and goes to enqueueFrameDefault with
        // zero elapsed time.
        if (decoder.outputSurface == null) {
            PelriTecDecoder.enqueueFrameDefault(decoder, submission, submission.data.length, 0L, 56);
            return;
        }
        // While needsKeyFrame is set, for example by SurfaceUpdateTask or by a full queue below,
        // non-keyframes go to enqueueFrameDefault undecoded until a keyframe arrives.
        if (decoder.needsKeyFrame && !submission.isKeyframe) {
            PelriTecDecoder.enqueueFrameDefault(decoder, submission, submission.data.length, 0L, 56);
            return;
        }
        try {
            // startCodec receives the possibly replaced decoder choice and the keyframe flag;
            // decoder.codec is checked right after because the rest of the block feeds it.
            decoder.startCodec(decoderChoice, submission.isKeyframe);
            // This IllegalStateException is caught by the handler below and goes to
            // handleDecodeError as recoverable.
            if (decoder.codec == null) {
                throw new IllegalStateException("MediaCodec was not created");
            }
            // Cleared before feeding so enqueueFrame does not report a copy time left over from an
            // earlier frame.
            decoder.lastCopyDurationUs = 0L;
            if (decoder.accessUnitQueue.offer(new InputFrame(submission.data, submission.isKeyframe, submission.acceptedAtNs, submission.display)) == OfferResult.REJECTED_FULL) {
                decoder.backpressureRejections++;
                // A dropped frame sets needsKeyFrame, so the gate above skips every later
                // non-keyframe until a keyframe is queued.
                decoder.needsKeyFrame = true;
                // Elapsed microseconds since acceptance, clamped at 0: a frame accepted 5,000,000
                // ns earlier gives 5000.
                PelriTecDecoder.enqueueFrameDefault(decoder, submission, submission.data.length, Math.max(0L, (SystemClock.elapsedRealtimeNanos() - submission.acceptedAtNs) / 1000), 40);
                return;
            }
            // Only a keyframe that was actually queued clears the wait; a rejected one returned
            // above and left it set.
            if (submission.isKeyframe) {
                decoder.needsKeyFrame = false;
            }
            decoder.feedInputBuffers();
            // errorMessage is read again after feeding, so a failure recorded there is reported
            // for this frame rather than only for the next one.
            String failureMessage = decoder.errorMessage;
            if (failureMessage != null) {
                decoder.reportFailure("decoder_failure", failureMessage, submission.result);
                return;
            }
            // newFrames is true only when frameCount grew since the previous task looked; storing
            // count into lastCount makes each increase count for one task only.
            FrameCounter frameCounter = decoder.frameCounter;
            long count = frameCounter.frameCount;
            boolean newFrames = count > frameCounter.lastCount;
            frameCounter.lastCount = count;
            // Reports the frame with its copy time, elapsed time, the presentation tracker's last
            // age and whether a keyframe is still needed.
            decoder.enqueueFrame(submission, newFrames, submission.data.length, decoder.lastCopyDurationUs, Math.max(0L, (SystemClock.elapsedRealtimeNanos() - submission.acceptedAtNs) / 1000), decoder.presentationTracker.lastAgeUs, decoder.needsKeyFrame);
            return;
        } catch (MediaCodec.CodecException e) {
            decoder.handleDecodeError(submission, e, e.isRecoverable() || e.isTransient());
            return;
        } catch (IllegalStateException e) {
            // Other IllegalStateExceptions, including the missing-codec case above, are passed as
            // recoverable.
            decoder.handleDecodeError(submission, e, true);
            return;
        } catch (Throwable th) {
            // Anything else resets the codec and is reported as decoder_failure, using the
            // exception's simple class name when it has no message.
            decoder.resetCodec();
            String message = th.getMessage();
            if (message == null) {
                message = th.getClass().getSimpleName();
            }
            decoder.reportFailure("decoder_failure", "Android MediaCodec failed: ".concat(message), submission.result);
            return;
        }
    }
}
