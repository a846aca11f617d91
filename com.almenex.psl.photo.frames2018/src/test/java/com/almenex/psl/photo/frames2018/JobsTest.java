package com.almenex.psl.photo.frames2018;

import com.appintex.photocommon.AppJobsTest;

/**
 * The jobs of this app, from its start.
 */
public class JobsTest extends AppJobsTest {
}
