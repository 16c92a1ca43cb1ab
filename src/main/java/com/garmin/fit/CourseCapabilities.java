/*
 * Bit-flag constants for a course-capabilities mask: each named flag uses its own bit, so flags
 * combine with bitwise OR, while INVALID reuses the FIT library's UINT32Z invalid marker.
 */
package com.garmin.fit;

public class CourseCapabilities {
   public static final long PROCESSED = 0x00000001L;
   public static final long VALID = 0x00000002L;
   public static final long TIME = 0x00000004L;
   public static final long DISTANCE = 0x00000008L;
   public static final long POSITION = 0x00000010L;
   public static final long HEART_RATE = 0x00000020L;
   public static final long POWER = 0x00000040L;
   public static final long CADENCE = 0x00000080L;
   public static final long INVALID = Fit.UINT32Z_INVALID;
}
