package app.compress;

import b1.d1_2;
import b1.g1_2;
import b1.l2;
import b1.o_2;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.util.HashMap;

public final class ProgressListener implements l2 {

    public final Job job;
    public final JobGroup group;
    public final String key;
    public final File file;
    public final double weight;
    public final TranscodeManager service;

    public ProgressListener(Job job, JobGroup group, String key, File file, double weight, TranscodeManager service) {
        this.job = job;
        this.group = group;
        this.key = key;
        this.file = file;
        this.weight = weight;
        this.service = service;
    }

    @Override
    public void a(o_2 composition, g1_2 event, d1_2 error) {
        Intrinsics.checkNotNullParameter(composition, "composition");
        this.service.failEstimate(this.job, error);
    }

    @Override
    public void b(o_2 composition, g1_2 event) {
        Intrinsics.checkNotNullParameter(composition, "composition");

        // Pieces finishing after the job stopped running add nothing to the totals or progress.
        if (!this.job.status.equals("running"))
            return;

        JobGroup grp = this.group;
        HashMap<String, Long> hashMap = grp.bytesByKey;
        String k = this.key;
        Long l = hashMap.get(k);
        // The file length must be read before the delete below.
        long partSize = this.file.length() + (l == null ? 0L : l.longValue());
        hashMap.put(k, partSize);

        HashMap<String, Double> dblMap = grp.weightByKey;
        String k2 = this.key;
        Double d = dblMap.get(k2);
        double w = (d == null ? 0.0 : d.doubleValue()) + this.weight;
        dblMap.put(k2, w);

        this.file.delete();

        int newCount = ++grp.count;
        // For example, three of four pieces done gives 0.75.
        this.job.progress = newCount / (double) grp.files.size();

        // Re-estimated only after the totals, the piece count and progress are updated.
        this.service.runEstimate(this.job);
    }
}
