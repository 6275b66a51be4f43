package com.example.taimu.mode;

// Parsed from TestActivity's "data" extra; no field of it is read, so it has none.
public class TrajectoryMode {
}
