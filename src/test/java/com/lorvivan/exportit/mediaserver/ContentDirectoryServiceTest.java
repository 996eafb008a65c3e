/*
 * Builds a small content tree by hand in ItemTree, creates a MediaServer on the loopback address
 * and calls its Browse action directly through the service's executor, with no network involved.
 * The Result output is parsed as DIDL to check the root's children. A second call asks for an id
 * that is not in the tree and expects a failure.
 */
package com.lorvivan.exportit.mediaserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorvivan.exportit.activity.ContentItem;
import com.lorvivan.exportit.activity.ItemTree;
import com.lorvivan.exportit.activity.ServiceParams;

import java.net.InetAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.meta.LocalService;
import org.jupnp.support.contentdirectory.DIDLParser;
import org.jupnp.support.model.DIDLContent;
import org.jupnp.support.model.DIDLObject;
import org.jupnp.support.model.container.Container;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContentDirectoryServiceTest {

    /**
     * A bare container under parent "0" with no children, enough for Browse to list it.
     */
    private static Container container(String id, String title) {
        Container c = new Container();
        c.setClazz(new DIDLObject.Class("object.container"));
        c.setId(id);
        c.setParentID("0");
        c.setTitle(title);
        c.setChildCount(0);
        return c;
    }

    /**
     * Runs Browse synchronously through the service's executor. The outputs, or the failure, are
     * read from the returned invocation afterward.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static ActionInvocation browse(LocalService service, String objectId, String flag) {
        ActionInvocation invocation = new ActionInvocation(service.getAction("Browse"));
        invocation.setInput("ObjectID", objectId);
        invocation.setInput("BrowseFlag", flag);
        invocation.setInput("Filter", "*");
        invocation.setInput("StartingIndex", "0");
        invocation.setInput("RequestedCount", "0");
        invocation.setInput("SortCriteria", "");
        service.getExecutor(invocation.getAction()).execute(invocation);
        return invocation;
    }

    @Test
    public void browseOfTheRootListsTheContainersOfTheContentTree() throws Exception {
        // Clears the tree first, so the root holds only the two containers added below.
        ItemTree.resetRootDirectory();
        ContentItem root = ItemTree.getRootEntry();
        for (String[] c : new String[][] {{"1", "Videos"}, {"2", "Audios"}}) {
            Container container = container(c[0], c[1]);
            // Each container is added both to the root's DIDL container and to ItemTree under its
            // id.
            root.getContainer().addContainer(container);
            ItemTree.addItem(c[0], new ContentItem(c[0], container));
        }
        // The context is set before MediaServer is constructed.
        ServiceParams.setContext(RuntimeEnvironment.getApplication());
        MediaServer server = new MediaServer(InetAddress.getLoopbackAddress());

        ActionInvocation children = browse(server.getService(), "0", "BrowseDirectChildren");
        DIDLContent didl = new DIDLParser().parse(children.getOutput("Result").toString());
        // The children come back in the order they were added, with TotalMatches "2".
        assertEquals(2, didl.getContainers().size());
        assertEquals("Videos", didl.getContainers().get(0).getTitle());
        assertEquals("2", children.getOutput("TotalMatches").toString());

        // Id "9" was never added, so Browse is expected to fail with error code 701.
        ActionInvocation missing = browse(server.getService(), "9", "BrowseDirectChildren");
        assertTrue(missing.getFailure().getMessage(), missing.getFailure().getErrorCode() == 701);
        server.stop();
    }
}
