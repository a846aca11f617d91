package com.zallatia.family.photo.frames;

import com.appintex.photocommon.AppJobsTest;

/**
 * The jobs of this app, from its start.
 */
public class JobsTest extends AppJobsTest {
}
