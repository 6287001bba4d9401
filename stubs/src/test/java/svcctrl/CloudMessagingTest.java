package svcctrl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvebex.infra.cloud.cloudmom.CloudMOM;
import com.lanvebex.infra.cloud.cloudmom.GenericResponseMessage;
import com.lanvebex.infra.cloud.cloudmom.MOMException;
import com.lanvebex.infra.cloud.cloudmom.RebootPodActionMessage;
import com.lanvebex.infra.cloud.cloudmom.RedeployPodActionMessage;
import com.lanvebex.infra.cloud.cloudmom.SCOperationSample;
import com.lanvebex.infra.cloud.cloudmom.ScalePodHActionMessage;
import com.lanvebex.infra.cloud.cloudmom.TaskNotificationMessage;
import com.lanvebex.infra.cloud.cloudmom.sdk.CloudMOMWrapper;
import com.lanvebex.infra.cloud.cloudmom.sdk.WrapperScalePodHSample;

import jakarta.jms.MapMessage;
import jakarta.jms.Message;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The cloud messaging jobs against the service-controller stand-in and its broker on loopback. */
class CloudMessagingTest {

    static final String FACTORY = "org.apache.activemq.jndi.ActiveMQInitialContextFactory";
    static ServiceController controller;
    static String url;

    @BeforeAll
    static void startController() throws Exception {
        // the broker's own port: CloudMOM cuts broker addresses at the ports it knows
        int port = 61616;
        controller = new ServiceController(port);
        url = "failover:(tcp://127.0.0.1:" + port + ")";
    }

    @AfterAll
    static void stopController() throws Exception {
        controller.stop();
    }

    interface Run {
        void run() throws Exception;
    }

    /** What run prints, once it holds text (the samples answer from listener threads). */
    static String printed(String text, Run run) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes, true));
        try {
            run.run();
            for (int i = 0; i < 600 && !bytes.toString().contains(text); i++)
                Thread.sleep(50);
        } finally {
            System.setOut(out);
        }
        return bytes.toString();
    }

    @Test
    void c6ScOperationSampleGetsTheResultOfARedeployPod() throws Exception {
        String out = printed("Result : ", () -> SCOperationSample.main(new String[] { url, "user", "password" }));
        assertTrue(out.contains("Result : RedeployPodActionMessage of pod 203.0.113.10 done"), out);
    }

    @Test
    void c7WrapperScalePodHSampleGetsTheTaskAndItsEnd() throws Exception {
        String out = printed("vmIpAddress", () -> WrapperScalePodHSample.main(new String[] { url, "user", "password" }));
        assertTrue(out.contains("--> New created taskID : "), out);
        assertTrue(out.contains("--> vmIpAddress = 203.0.113.10 vmInstanceID = vm-"), out);
    }

    @Test
    void l1CloudMomQueuesTopicsRepliesAndMessages() throws Exception {
        // topic: publish and subscribe
        BlockingQueue<Message> received = new ArrayBlockingQueue<>(10);
        CloudMOM subscriber = new CloudMOM(url, FACTORY, CloudMOM.DestinationType.topic, "test.topic", "u", "p");
        subscriber.createTopicSubscriber("sub", received::add);
        CloudMOM publisher = new CloudMOM(url, FACTORY, CloudMOM.DestinationType.topic, "test.topic", "u", "p");
        publisher.createProducer();
        publisher.sendMapMessage(RebootPodActionMessage.serialize(publisher.getSession(), "10.0.0.9", RebootPodActionMessage.RebootType.COLD));
        Message message = received.poll(10, TimeUnit.SECONDS);
        RebootPodActionMessage reboot = RebootPodActionMessage.deserialize((MapMessage) message);
        assertEquals("10.0.0.9", reboot.getPodIpAddress());
        publisher.closeAll();
        subscriber.closeAll();

        // queue request with a temporary reply queue, answered by the stand-in through sendReplyMapMessage;
        // a failover url may list brokers on other ports
        CloudMOM requests = new CloudMOM("failover:(tcp://127.0.0.1:61616,tcp://127.0.0.1:61699)", FACTORY, CloudMOM.DestinationType.queue, ServiceController.REQUESTS, "u", "p");
        CloudMOM replies = new CloudMOM(url, FACTORY, CloudMOM.DestinationType.queue, true, null, "u", "p");
        replies.createQueueReceiver(received::add);
        requests.createProducer();
        RedeployPodActionMessage noPod = RedeployPodActionMessage.serialize(requests.getSession(), null);
        noPod.getMapMessage().setJMSReplyTo(replies.getDestination());
        requests.sendMapMessage(noPod);
        GenericResponseMessage error = GenericResponseMessage.deserialize((MapMessage) received.poll(10, TimeUnit.SECONDS));
        assertNull(error.getResult());
        assertEquals("no pod ip address in RedeployPodActionMessage", error.getErrorMessage());
        requests.closeAll();
        replies.closeAll();
    }

    @Test
    void l1CloudMomWrapperScalesAPodToTwoInstances() throws Exception {
        CloudMOMWrapper wrapper = new CloudMOMWrapper(url, FACTORY, CloudMOM.DestinationType.queue, ServiceController.REQUESTS, "u", "p");
        BlockingQueue<TaskNotificationMessage> notifications = new ArrayBlockingQueue<>(10);
        wrapper.setListener(m -> notifications.add((TaskNotificationMessage) m));
        ScalePodHActionMessage scale = ScalePodHActionMessage.serializeScalePodHActionMessage(wrapper.getMom().getSession(), "10.0.0.7", "KafkaBroker", 2);
        // the wrapper waits for one final notification per requested instance
        TaskNotificationMessage last = wrapper.executeScalePodH(scale, 30, 60);
        assertEquals("pending", notifications.poll(10, TimeUnit.SECONDS).getTaskStatus());
        Set<Object> instances = new HashSet<>();
        for (int i = 0; i < 2; i++) {
            TaskNotificationMessage done = notifications.poll(10, TimeUnit.SECONDS);
            assertEquals("done", done.getTaskStatus());
            instances.add(done.getMapMessage().getObjectProperty("vmInstanceID"));
        }
        assertEquals(2, instances.size(), "an instance id each: " + instances);
        assertEquals("done", last.getTaskStatus());

        // a rejected request is an error for the caller, with the reason the reply gave
        CloudMOMWrapper rejecting = new CloudMOMWrapper(url, FACTORY, CloudMOM.DestinationType.queue, ServiceController.REQUESTS, "u", "p");
        ScalePodHActionMessage none = ScalePodHActionMessage.serializeScalePodHActionMessage(rejecting.getMom().getSession(), "10.0.0.7", "KafkaBroker", 0);
        MOMException rejected = assertThrows(MOMException.class, () -> rejecting.executeScalePodH(none, 30, 60));
        assertEquals("[USER ERROR] rejected:no instance requested", rejected.getMessage());
    }

    @Test
    void brokerUnreachable() {
        assertThrows(MOMException.class, () -> new CloudMOM("tcp://127.0.0.1:1", FACTORY, CloudMOM.DestinationType.queue, false, "q", "u", "p", 1, 1));
    }
}
