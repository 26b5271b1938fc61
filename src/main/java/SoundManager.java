/*
 * Serves two separate jobs. An instance steps through one frame sequence of a Buffer: attach sets
 * the source, startSequence picks a sequence and repeat count, advance moves frames by elapsed
 * time and draw paints the current frame. The static side drives three audio channels. play, stop
 * and stopAll only append commands to a per-channel ring queue, and updateSlots later drains it,
 * preparing, starting, pausing or stopping that channel's Player. Draining runs on a worker thread
 * when DeviceConfig.soundThreaded is set, and otherwise on each resumeAll call. initialize must
 * run first, because until it sets ready most static calls return at once.
 */
import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

final class SoundManager implements Runnable
{

    SoundManager()
    {
        resetState();
    }

    /**
     * After the reset, attaching leaves the sequence id at -1, so nothing draws or advances until
     * startSequence is given a real id.
     */
    SoundManager(Buffer b, int x, int y)
    {
        resetState();
        posX = x;
        posY = y;
        attach(b);
    }

    private void resetState()
    {
        posX = 0;
        this.posY = 0;
        sequenceId = -1;
        position = 0;
        bank = null;
        mode = 0;
        elapsed = 0;
        repeatsLeft = 1;
        // finished starts true so the first startSequence always restarts, even with the same id.
        finished = true;
    }

    final void setPosition(int x, int y)
    {
        posX = x;
        posY = y;
    }

    /**
     * After this the sequence id is -1, so draw and advance do nothing until startSequence names a
     * sequence of the new bank.
     */
    final void attach(Buffer b)
    {
        bank = b;
        startSequence(-1, -1);
    }

    /**
     * Restarts only when the last run finished or the id differs, so calling it every frame with
     * the running id keeps the current frame. repeats is the total pass count: 1 gives repeatsLeft
     * 0, meaning one pass and then finished. A value of 0 or less leaves repeatsLeft negative,
     * which advance never counts down, so the sequence loops forever.
     */
    final void startSequence(int id, int repeats)
    {
        if (finished || id != sequenceId)
        {
            sequenceId = id;
            seek(0);
            repeatsLeft = repeats - 1;
            finished = false;
        }
    }

    /** The frame position within the running sequence. */
    final int getFrame()
    {
        return position;
    }

    final int getSequenceId()
    {
        return sequenceId;
    }

    /**
     * Folds an offset into the sequence by subtracting whole lengths, e.g. offset 12 in a 5-frame
     * sequence gives 7, then 2. It also clears elapsed so the new frame gets its full time. It
     * returns -1 without moving when no sequence is set.
     */
    private int seek(int off)
    {
        if (sequenceId < 0)
            return -1;
        int len;
        for (len = currentLength(); off > len;)
            off -= len;

        position = off;
        elapsed = 0;
        return off;
    }

    /**
     * Translates the caller's mode number into the value passed to paintFrame: 0 and 3 stay the
     * same, while 1 and 2, 4 and 5, and 6 and 7 swap. Any other input keeps the previous mode.
     */
    final void setMode(int m)
    {
        switch (m)
        {
        default:
            return;

        case 0:
            mode = 0;
            return;

        case 1:
            mode = 2;
            return;

        case 2:
            mode = 1;
            return;

        case 3:
            mode = 3;
            return;

        case 4:
            mode = 5;
            break;

        case 5:
            mode = 4;
            return;

        case 6:
            mode = 7;
            return;

        case 7:
            mode = 6;
            return;
        }
    }

    private int currentLength()
    {
        if (sequenceId >= 0)
            return bank.getFrameCount(sequenceId);
        else
            return -1;
    }

    /**
     * Time the current frame lasts, read from the bank in the same units as the dt given to
     * advance; it is 0 with no sequence.
     */
    final int duration()
    {
        if (sequenceId >= 0)
            return bank.getFrameTime(sequenceId, position);
        else
            return 0;
    }

    /**
     * A negative repeatsLeft marks an endless sequence, which never reports finished. With no
     * sequence there is nothing to wait for, so it reports true.
     */
    final boolean isFinished()
    {
        if (sequenceId < 0)
            return true;
        if (repeatsLeft < 0)
            return false;
        else
            return finished;
    }

    final void draw()
    {
        if (sequenceId < 0)
        {
            return;
        } else
        {
            bank.paintFrame(Resources.graphics, sequenceId, position, posX, posY, mode, 0, 0);
            return;
        }
    }

    /**
     * Spends dt across as many frames as it covers. Example with 100 per frame and 3 frames,
     * starting at frame 0: dt 250 steps to frame 1 (150 left), then frame 2 (50 left), and stops
     * there. Past the last frame it wraps to 0 and uses up one repeat. With no repeats left it
     * sets finished and stays on the last frame.
     */
    final void advance(int dt)
    {
        if (finished || sequenceId < 0)
            return;
        elapsed += dt;
        for (int d = duration(); elapsed >= d; d = duration())
        {
            elapsed -= d;
            if (position < bank.getFrameCount(sequenceId) - 1)
            {
                position++;
                continue;
            }
            if (repeatsLeft == 0)
            {
                finished = true;
                return;
            }
            if (repeatsLeft > 0)
                repeatsLeft--;
            position = 0;
        }

    }

    /**
     * Stops and frees all three channel players at once, outside the command queue; before
     * initialize it does nothing.
     */
    static synchronized void releaseAll()
        throws Exception
    {
        if (!ready)
            return;
        for (int i = 0; i < 3; i++)
        {
            stopSlot(i);
            releasePlayer(i);
        }

    }

    /**
     * Keeps a ring position in 0..5, e.g. 7 becomes 1 and -1 becomes 5.
     */
    private static int wrapIndex(int idx)
    {
        for (; idx >= 6; idx -= 6);
        for (; idx < 0; idx += 6);
        return idx;
    }

    // each channel holds a ring of 6 commands, 5 ints each: type, sample, length, volume, loop
    private static int slotIndex(int slot, int idx)
    {
        // Example: channel 2, entry 3 starts at 2*30 + 3*5 = 75. Three channels fill the 90 ints
        // that initialize allocates.
        return slot * 6 * 5 + idx * 5;
    }

    /**
     * reads one field of the oldest pending command, the one at the queue head.
     */
    private static int getSlotValue(int slot, int field)
    {
        return slots[slotIndex(slot, queueHeads[slot]) + field];
    }

    /**
     * Before appending, walks the pending commands newest first and blanks every earlier one of
     * the same type to type 0, which updateSlots skips. For play and prepare it blanks only those
     * whose length field is at least the new one. It locks the class like updateSlots does, so the
     * worker never drains a half-written entry.
     */
    private static synchronized void enqueue(int slot, int type, int sample, int length, int volume, int loop)
    {
        if (!ready)
            return;
        int head = queueHeads[slot];
        int size = queueSizes[slot];
        // The free entry follows the last pending one: head 4 with 3 pending gives 1.
        int tail = wrapIndex(head + size);
        for (int j = 0; j < size; j++)
        {
            int idx = wrapIndex((tail - j) - 1);
            int base = slotIndex(slot, idx);
            if (slots[base + 0] == type && (type != 2 && type != 1 || slots[base + 2] >= length))
                slots[base + 0] = 0;
        }

        int base = slotIndex(slot, tail);
        slots[base + 0] = type;
        slots[base + 1] = sample;
        slots[base + 2] = length;
        slots[base + 3] = volume;
        slots[base + 4] = loop;
        queueSizes[slot]++;
    }

    /**
     * Used for commands that carry no sample data; the -1 fields are never read for stop, pause or
     * resume.
     */
    private static void enqueueCommand(int slot, int type)
    {
        enqueue(slot, type, -1, -1, -1, -1);
    }

    /**
     * Drops the head entry; only updateSlots calls it, and it already holds the class lock.
     */
    private static void dequeue(int slot)
    {
        queueHeads[slot] = wrapIndex(queueHeads[slot] + 1);
        queueSizes[slot]--;
    }

    /**
     * Sizes every channel table for 3 channels and the sample tables for totalSounds, then sets
     * ready, which the other static methods check first. Master volume starts at 70 percent. With
     * soundThreaded, a worker thread begins draining queues right away.
     */
    static void initialize(int totalSounds)
        throws Exception
    {
        if (!DeviceConfig.soundEnabled)
            return;
        players = new Player[3];
        if (DeviceConfig.soundPreloadPlayers)
            prefetchedPlayers = new Player[totalSounds];
        loadedSample = new int[3];
        playLength = new int[3];
        playState = new int[3];
        volumes = new int[3];
        loopCounts = new int[3];
        slots = new int[90];
        queueHeads = new int[3];
        queueSizes = new int[3];
        for (int i = 0; i < 3; i++)
        {
            queueHeads[i] = 0;
            queueSizes[i] = 0;
        }

        sampleCount = totalSounds;
        sampleData = new byte[sampleCount][];
        sampleTypes = new int[sampleCount];
        if (DeviceConfig.soundTrackByTime)
        {
            sampleDurations = new int[sampleCount];
            startTimes = new long[3];
        }
        masterVolume = 70;
        ready = true;
        if (DeviceConfig.soundThreaded)
        {
            instance = new SoundManager();
            worker = new Thread(instance);
            worker.start();
        }
    }

    /**
     * The index is both the entry read from the opened pack and the sample number play uses later.
     * createPlayer is passed Resources.lastDataType as the sample type, read only after readData.
     */
    static void loadSample(String filename, int index)
        throws Exception
    {
        if (!DeviceConfig.soundEnabled)
            return;
        if (!ready)
            return;
        if (index < 0)
        {
            return;
        } else
        {
            Resources.openPack(filename);
            byte data[] = Resources.readData(index);
            createPlayer(data, Resources.lastDataType, index);
            return;
        }
    }

    /**
     * Keeps the bytes and type so preparePlayer can build a Player later. With soundPreloadPlayers
     * the Player is built now and, if configured, also realized and prefetched, so playback later
     * skips those steps.
     */
    private static void createPlayer(byte data[], int sampleType, int sample)
        throws Exception
    {
        if (!DeviceConfig.soundEnabled)
            return;
        if (!ready)
            return;
        sampleData[sample] = data;
        sampleTypes[sample] = sampleType;
        if (DeviceConfig.soundPreloadPlayers)
        {
            // failures are only printed, so prefetchedPlayers[sample] may stay null; preparePlayer
            // checks for that.
            try
            {
                prefetchedPlayers[sample] = Manager.createPlayer(new ByteArrayInputStream(sampleData[sample]), Resources.getMimeType(sampleTypes[sample]));
            }
            catch (Exception e)
            {
                System.out.println((new StringBuffer()).append("Exception......").append(e).toString());
            }
            if (DeviceConfig.soundRealizeOnLoad)
            {
                try
                {
                    prefetchedPlayers[sample].realize();
                    if (DeviceConfig.soundPrefetchOnLoad)
                        prefetchedPlayers[sample].prefetch();
                }
                catch (Exception e)
                {
                    System.out.println((new StringBuffer()).append("Exception1111::....").append(e).toString());
                }
                return;
            }
        }
    }

    /**
     * Frees only the byte data; a player already built from it, whether prefetched or on a
     * channel, is left as it is.
     */
    static void unloadSample(int sample)
        throws Exception
    {
        if (!DeviceConfig.soundEnabled)
            return;
        if (!ready)
            return;
        if (sample < 0)
        {
            return;
        } else
        {
            sampleData[sample] = null;
            System.gc();
            return;
        }
    }

    /**
     * Only queues the request, so the sound changes at the next updateSlots. A negative sample or
     * zero volume is dropped. A loop of 0 means endless, as playSlot maps it.
     */
    static void play(int slot, int sample, int loop, int volume, int length)
    {
        if (!DeviceConfig.soundEnabled)
            return;
        if (sample < 0 || volume == 0)
            return;
        enqueue(slot, 2, sample, length, volume, loop);
    }

    static final void stop(int slot)
    {
        if (!DeviceConfig.soundEnabled)
            return;
        enqueueCommand(slot, 3);
    }

    /**
     * Leaves the channel as it is in two cases: it is playing a sound whose length field is
     * smaller than the queued one, or the queued sample is already loaded in any non-empty state.
     * Otherwise it swaps in a player and runs only the realize and prefetch steps that
     * createPlayer did not already do.
     */
    private static void preparePlayer(int slot)
        throws Exception
    {
        if (!DeviceConfig.soundEnabled)
            return;
        int sample = getSlotValue(slot, 1);
        int length = getSlotValue(slot, 2);
        if (playState[slot] == 2 && playLength[slot] < length)
            return;
        if (loadedSample[slot] == sample && playState[slot] != 0)
        {
            return;
        } else
        {
            releasePlayer(slot);
            if (DeviceConfig.soundPreloadPlayers)
                players[slot] = prefetchedPlayers[sample];
            else
                players[slot] = Manager.createPlayer(new ByteArrayInputStream(sampleData[sample]), Resources.getMimeType(sampleTypes[sample]));
            if (players[slot] == null)
                return;
            if (!DeviceConfig.soundRealizeOnLoad)
                players[slot].realize();
            if (!DeviceConfig.soundPrefetchOnLoad)
                players[slot].prefetch();
            // getDuration is in microseconds, so 2,500,000 becomes 2500 ms, the unit isPlaying
            // compares against.
            if (DeviceConfig.soundTrackByTime)
                sampleDurations[sample] = (int)(players[slot].getDuration() / 1000L);
            playState[slot] = 1;
            loadedSample[slot] = sample;
            return;
        }
    }

    private static void playSlot(int slot)
        throws Exception
    {
        if (!DeviceConfig.soundEnabled)
            return;
        preparePlayer(slot);
        // Proceeds only from state 1: a channel still playing (2), paused (3) or without a player
        // keeps what it has.
        if (playState[slot] != 1 || players[slot] == null)
            return;
        int sample = getSlotValue(slot, 1);
        int length = getSlotValue(slot, 2);
        int loop = getSlotValue(slot, 4);
        int volume = getSlotValue(slot, 3);
        // MIDP takes -1 as loop forever, so a loop field of 0 plays until stopped.
        if (loop == 0)
            players[slot].setLoopCount(-1);
        else
            players[slot].setLoopCount(loop);
        VolumeControl vc = (VolumeControl)players[slot].getControl("VolumeControl");
        // Scales the queued volume by masterVolume as a percent: volume 80 with master 70 gives
        // 80*70*100/10000 = 56.
        vc.setLevel((volume * masterVolume * 100) / 10000);
        if (DeviceConfig.soundRewindOnPlay)
            players[slot].setMediaTime(0L);
        // debugText gets "started" appended only after start returns, so a failing start leaves
        // just the slot and sample.
        Resources.debugText = (new StringBuffer()).append("").append(slot).append("..").append(loadedSample[slot]).toString();
        players[slot].start();
        Resources.debugText = (new StringBuffer()).append(Resources.debugText).append("started").toString();
        playState[slot] = 2;
        volumes[slot] = volume;
        loopCounts[slot] = loop;
        playLength[slot] = length;
        loadedSample[slot] = sample;
        if (DeviceConfig.soundTrackByTime)
            startTimes[slot] = System.currentTimeMillis();
    }

    /**
     * Errors from stop are ignored and the state drops to 1, so preparePlayer finds the same
     * sample loaded and playSlot can restart it without rebuilding. With soundReleaseOnStop,
     * releasePlayer drops the state to 0 instead.
     */
    private static void stopSlot(int slot)
        throws Exception
    {
        if (players[slot] == null)
            return;
        try
        {
            players[slot].stop();
        }
        catch (Exception e) { }
        playState[slot] = 1;
        if (DeviceConfig.soundReleaseOnStop)
            releasePlayer(slot);
        if (DeviceConfig.soundTrackByTime)
            startTimes[slot] = 0L;
    }

    /**
     * Only a playing channel (state 2) can pause; it moves to state 3, which resumeSlot looks for.
     */
    private static void pauseSlot(int slot)
        throws Exception
    {
        if (playState[slot] != 2)
            return;
        if (players[slot] == null)
        {
            return;
        } else
        {
            players[slot].stop();
            playState[slot] = 3;
            return;
        }
    }

    /**
     * Acts only on a paused channel (state 3).
     */
    private static void resumeSlot(int slot)
        throws Exception
    {
        if (playState[slot] != 3)
            return;
        if (players[slot] == null)
            return;
        players[slot].start();
    }

    /**
     * With soundThreaded it starts the worker if it is not running. Otherwise it drains every
     * queue once on the calling thread, so in that mode queued sounds wait for the next call.
     */
    static void resumeAll()
    {
        if (DeviceConfig.soundThreaded)
        {
            if (worker != null && !worker.isAlive())
            {
                worker.start();
                return;
            }
        } else
        {
            updateSlots();
            return;
        }
    }

    /**
     * First, for a channel marked playing with commands waiting, it asks isPlaying and drops the
     * channel to state 1 if the sound has ended, so the queued play can start. Then it drains the
     * whole queue in order. Each command's exception is swallowed and the entry is dequeued either
     * way. Blanked type 0 entries fall to default.
     */
    private static synchronized void updateSlots()
    {
        if (!DeviceConfig.soundEnabled)
            return;
        if (!ready)
            return;
        for (int i = 0; i < 3; i++)
        {
            if (queueSizes[i] > 0 && playState[i] == 2)
            {
                boolean playing = true;
                try
                {
                    playing = isPlaying(i);
                }
                catch (Exception e)
                {
                    playing = false;
                }
                if (!playing)
                    playState[i] = 1;
            }
            while (queueSizes[i] > 0) 
            {
                try
                {
                    int command = getSlotValue(i, 0);
                    switch (command)
                    {
                    default:
                        break;

                    case 2:
                        playSlot(i);
                        break;

                    case 3:
                        stopSlot(i);
                        break;

                    case 4:
                        pauseSlot(i);
                        break;

                    case 1:
                        preparePlayer(i);
                        break;

                    case 5:
                        resumeSlot(i);
                        break;
                    }
                }
                catch (Exception e) { }
                dequeue(i);
            }
        }

    }

    /**
     * Drains the queues about once per frame: fps 20 sleeps 50 ms between passes.
     */
    public final void run()
    {
        while (worker != null) 
        {
            updateSlots();
            try
            {
                Thread.sleep(1000 / DeviceConfig.fps);
                Thread.yield();
            }
            catch (Exception e) { }
        }
    }

    /**
     * true while the channel is still playing. With soundTrackByTime it is judged by sample
     * duration in ms times loop count since the start, and a loop count of 0 plays on; otherwise
     * by state 400, Player.STARTED.
     */
    protected static boolean isPlaying(int slot)
        throws Exception
    {
        if (!DeviceConfig.soundEnabled)
            return false;
        if (!ready)
            return false;
        if (players[slot] == null)
            return false;
        if (DeviceConfig.soundTrackByTime)
        {
            // Example: a 1200 ms sample with loop 2 counts as ended 2400 ms after start.
            int sample = getSampleIndex(slot);
            if (sample < 0)
                return false;
            long currentTime = System.currentTimeMillis();
            if (loopCounts[slot] > 0 && currentTime - startTimes[slot] > sampleDurations[sample] * loopCounts[slot])
                return false;
        } else
        if (players[slot].getState() != Player.STARTED)
            return false;
        return true;
    }

    /**
     * Preloaded players are not closed, because prefetchedPlayers still holds them for reuse, and
     * players prefetched at load are not deallocated. State 0 makes the next preparePlayer fetch a
     * player again.
     */
    private static void releasePlayer(int slot)
        throws Exception
    {
        if (!DeviceConfig.soundEnabled)
            return;
        if (!ready)
            return;
        if (players[slot] != null)
        {
            players[slot].stop();
            if (!DeviceConfig.soundPrefetchOnLoad)
                players[slot].deallocate();
            if (!DeviceConfig.soundPreloadPlayers)
                players[slot].close();
            players[slot] = null;
            System.gc();
        }
        playState[slot] = 0;
    }

    /**
     * Queues a stop on each channel; the sound halts at the next updateSlots.
     */
    static void stopAll()
    {
        for (int i = 0; i < 3; i++)
        {
            stop(i);
        }

    }

    /**
     * Returns the sample last prepared or started on the channel: 0 for a channel never used after
     * initialize, and -1 before initialize.
     */
    static int getSampleIndex(int channel)
    {
        if (!ready)
            return -1;
        if (loadedSample != null)
            return loadedSample[channel];
        else
            return -1;
    }

    int posX;
    int posY;
    int mode;
    Buffer bank;
    private int sequenceId;
    private int position;
    /**
     * Time spent on the current frame so far, in the units of the bank's frame times.
     */
    public int elapsed;
    /**
     * Further passes after the current one; a negative value means endless.
     */
    private int repeatsLeft;
    private boolean finished;
    static int masterVolume;
    static int sampleCount;
    private static boolean ready;
    private static byte sampleData[][];
    private static int sampleTypes[];
    /**
     * Per-sample length in ms, filled when a player is prepared with soundTrackByTime.
     */
    private static int sampleDurations[];
    private static Player players[];
    private static Player prefetchedPlayers[];
    /**
     * When each channel last started, in ms; 0 after a stop.
     */
    private static long startTimes[];
    private static int loadedSample[];
    /**
     * Length field of the command last started on each channel, compared in preparePlayer.
     */
    private static int playLength[];
    /**
     * Per channel: 0 no player, 1 prepared or stopped, 2 playing, 3 paused.
     */
    private static int playState[];
    private static int volumes[];
    private static int loopCounts[];
    private static Thread worker;
    private static SoundManager instance;
    /**
     * Command rings, 30 ints per channel.
     */
    private static int slots[];
    /**
     * Ring position 0..5 of each channel's oldest pending command.
     */
    private static int queueHeads[];
    /**
     * Pending command count per channel.
     */
    private static int queueSizes[];
}
