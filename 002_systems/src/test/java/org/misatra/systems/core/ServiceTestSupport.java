package org.misatra.systems.core;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.misatra.systems.core.model.HikApiAuth;
import org.misatra.systems.core.model.MicroLan;
import org.misatra.systems.core.model.UserPrompts;
import org.misatra.systems.stubs.StandInServer;
import org.misatra.systems.utils.LanUtils;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Starts the stand-ins on a free port with a test's own data, points the settings at them and
 * starts the service's context as BackgroundServiceStartUp.main does. Each test class runs in a
 * JVM of its own, under the ProgramData folder that the build sets.
 */
class ServiceTestSupport {
    /**
     * Shared by both polling loops: 60 s, checked every 250 ms, so about 240 checks before a wait
     * fails.
     */
    static final long TIMEOUT_MILLIS = 60000;

    final Path dataFile;
    final StandInServer standIn;
    ClassPathXmlApplicationContext context;

    ServiceTestSupport(JSONObject data) throws Exception {
        // Every .json file in the settings folder is deleted, so an earlier run's settings, micro
        // LAN and prompts don't carry over into this JVM's service.
        File dataDir = new File(LanUtils.HIK_SETTINGS_JSON).getParentFile();
        dataDir.mkdirs();
        for (File file : dataDir.listFiles((dir, name) -> name.endsWith(".json"))) {
            Files.delete(file.toPath());
        }
        // This path is relative to the working directory. Each ServiceTestSupport overwrites the
        // same file.
        dataFile = Paths.get("target", "stand-in-data.json");
        writeData(data);
        standIn = new StandInServer(dataFile, 0);
        standIn.start();
    }

    static JSONObject readResource(String name) throws Exception {
        try (InputStream in = ServiceTestSupport.class.getResourceAsStream(name)) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    void startService(String appKey, String appSecret) throws Exception {
        writeSettings(appKey, appSecret);
        context = new ClassPathXmlApplicationContext("application-context.xml");
        // This sets the static field to the test's context, as main does, so code that reaches
        // beans through it finds this context.
        BackgroundServiceStartUp.applicationContext = context;
    }

    void stop() {
        if (context != null) {
            context.close();
        }
        standIn.stop();
    }

    void writeSettings(String appKey, String appSecret) throws Exception {
        String url = "http://127.0.0.1:" + standIn.getPort();
        writeAtomically(new File(LanUtils.HIK_SETTINGS_JSON).toPath(), new JSONObject(
                new HikApiAuth(appKey, appSecret, url, url, "Head Office", "admin@example.com")).toString());
    }

    void writeData(JSONObject data) throws Exception {
        writeAtomically(dataFile, data.toString());
    }

    private static void writeAtomically(Path target, String text) throws Exception {
        // The temp file sits in the target's own folder, so the ATOMIC_MOVE is a rename on one
        // file system. A move across file systems would throw instead. Readers see either the old
        // file or the new one, never a partly written file.
        Path temp = Files.createTempFile(target.toAbsolutePath().getParent(), "write", ".tmp");
        Files.write(temp, text.getBytes(StandardCharsets.UTF_8));
        Files.move(temp, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }

    String microLanId() throws Exception {
        MicroLan microLan = LanUtils.readFromJsonFile(LanUtils.MICRO_LAN_JSON, MicroLan.class);
        // There is no micro LAN yet, so this gives null.
        return microLan == null ? null : microLan.getUniqueIdentifier();
    }

    UserPrompts prompts() {
        try {
            return LanUtils.readFromJsonFile(LanUtils.USER_PROMPTS_JSON, UserPrompts.class);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Asks for a departments or persons sync as the client does, asking again whenever the loop
     * has cleared the flag before the condition holds (its own write can overwrite the request).
     */
    void requestSyncUntil(boolean orgs, BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + TIMEOUT_MILLIS;
        while (!condition.getAsBoolean()) {
            // The deadline is checked only after the condition fails, so a condition that holds at
            // the deadline still passes.
            if (System.currentTimeMillis() > end) {
                fail("The sync did not reach the expected state in time");
            }
            UserPrompts prompts = prompts();
            // The flag is set only while it is false. A request that is still pending is left as
            // it is rather than rewritten.
            if (prompts != null && !(orgs ? prompts.isUpdateHikOrgs() : prompts.isUpdateHikPersons())) {
                if (orgs) {
                    prompts.setUpdateHikOrgs(true);
                } else {
                    prompts.setUpdateHikPersons(true);
                }
                // The whole prompts object goes back as it was read, with only this one flag
                // changed.
                writeAtomically(new File(LanUtils.USER_PROMPTS_JSON).toPath(), new JSONObject(prompts).toString());
            }
            Thread.sleep(250);
        }
    }

    static void await(String what, BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + TIMEOUT_MILLIS;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("Timed out waiting for " + what);
            }
            Thread.sleep(250);
        }
    }

    /**
     * The records of one kind that the middleware stand-in holds, each as its key field's value
     * followed by the given fields, sorted.
     */
    List<String> records(String kind, String... fields) {
        // Only the given fields are joined, in the given order. For example, orgIndexCode and
        // orgName give "2|Accounts". A missing field adds an empty part, and sorting makes the
        // result independent of save order.
        return standIn.getMiddleware().getRecords(kind).stream().map(record -> {
            StringBuilder text = new StringBuilder();
            for (String field : fields) {
                text.append(text.length() == 0 ? "" : "|").append(record.optString(field));
            }
            return text.toString();
        }).sorted().collect(Collectors.toList());
    }

    /**
     * The success timestamp of the micro LAN's current push log on the middleware stand-in.
     */
    String savedTime(String microLanIdentifier) {
        return standIn.getMiddleware().getCurrentLog(microLanIdentifier).optString("successTimeStamp");
    }

    long callCount(String call) {
        // The call name has to match exactly, as in "hikPersonSave".
        return standIn.getMiddleware().getCalls().stream().filter(call::equals).count();
    }

    long deviceRequestCount(String entry) {
        return standIn.getDeviceRequests().stream().filter(entry::equals).count();
    }
}
