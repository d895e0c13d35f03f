// Stand-in for the CarDVR dashcam's FTP server (firmware upload), run through Apache FtpServer (served,
// ftpserver-core 1.2.0) on 127.0.0.1 with the user and password that the main screen names; files land in a folder.
package standin.dashcam;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.File;
import java.util.Collections;

public class FtpStandIn {
    public static final String USER = "FTPX";
    public static final String PASSWORD = "your-ftp-password";
    private final File home;
    private FtpServer server;

    public FtpStandIn(File home) {
        this.home = home;
    }

    public void start(int port) throws FtpException {
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(port);
        DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
        data.setPassiveAddress("127.0.0.1");
        listener.setDataConnectionConfiguration(data.createDataConnectionConfiguration());
        factory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName(USER);
        user.setPassword(PASSWORD);
        home.mkdirs();
        user.setHomeDirectory(home.getAbsolutePath());
        user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
        factory.getUserManager().save(user);
        server = factory.createServer();
        server.start();
    }

    public void stop() {
        if (server != null) server.stop();
    }

    /** A file as the dashcam received it, e.g. "JL_AC51.bfu". */
    public File file(String name) {
        return new File(home, name);
    }
}
