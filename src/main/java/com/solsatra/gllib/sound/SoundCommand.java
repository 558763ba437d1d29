/*
 * A queued channel request: type 0 to 4 (play, stop, pause, resume, fade), fade length in
 * milliseconds, and the start and end volumes.
 */
package com.solsatra.gllib.sound;

final class SoundCommand {

    int commandType;
    int fadeTime;
    int fromVolume;
    int toVolume;

    SoundCommand(int command, int fade, int from,
            int to) {
        commandType = command;
        fadeTime = fade;
        fromVolume = from;
        toVolume = to;
    }
}
