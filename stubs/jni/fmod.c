/*
 * Stand-in for the FMOD sound library (libfmod.so). KonstructActivity loads it before the engine;
 * the engine stand-in plays no sound, so this library is empty.
 */
