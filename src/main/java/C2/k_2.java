/*
 * Runs one of many unrelated deferred actions, chosen by the integer kind and applied to the
 * objects held in target and argument. Kinds 0–8 and 21–26 hand results or state to library
 * callbacks, such as split removal, a typeface callback, work scheduling, install-state bundles, a
 * service connection result, task results and a menu popup. Kinds 9–20 move focus or show and hide
 * the soft keyboard on the app's list, config, form, input and client screens. Any other kind
 * drains a dispatcher's task queue in batches.
 */
package C2;

import B1.z_2;

import D2.w_2;

import K1.m_2;

import R1.l_2;

import S1.n_2;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TableLayout;

import androidx.appcompat.widget.ActionMenuView;

import com.lorvivan.exportit.activity.ClientRowFocusListener;
import com.lorvivan.exportit.activity.ClientTableFocusListener;
import com.lorvivan.exportit.activity.ConfigFocusListener;
import com.lorvivan.exportit.activity.ConfigPageDialog;
import com.lorvivan.exportit.activity.FocusListener;
import com.lorvivan.exportit.activity.FormFocusListener;
import com.lorvivan.exportit.activity.InputActivity;
import com.lorvivan.exportit.activity.InputFocusListener;
import com.lorvivan.exportit.activity.ListFocusListener;
import com.lorvivan.exportit.activity.ListPageActivity;
import com.lorvivan.exportit.activity.TaskResultListener;
import com.lorvivan.exportit.activity.eXportitClient;

import h.o_2;

import i.K0_2;

import java.util.ArrayList;
import java.util.HashSet;

import u3.K_2;
import u3.U_2;
import u3.q_2;
import u3.u_2;

/**
 * Each instance carries a single action, so the same class serves as the posted Runnable for every
 * kind; callers must pair kind with the right object types or the casts in run fail.
 */
public final class k_2 implements Runnable  {

    /**
     * The object the action works on; which role it has depends on the constructor used.
     */
    public final Object target;
    /**
     * Fixed at construction and selects the switch branch; any value outside 0–26 takes the
     * queue-draining default branch.
     */
    public final int kind;
    /**
     * Not final because the default branch overwrites it with each next queued task.
     */
    public Object argument;

    @Override
    public final void run()
    {
        // Shared loop counter: cases 19 and 20 use it to walk rows, and the default branch counts
        // how many tasks it has run in this batch.
        int index = 0;

        switch (this.kind)
        {
            case 0: {
                // Any exception is caught and logged here, so a failure to remove
                // already-installed splits never escapes run.
                try
                {
                    ((a_2) this.target).a((HashSet) this.argument);
                }
                catch (Exception exception)
                {
                    Log.e("SplitCompat", "Failed to remove from splitcompat storage split that is already installed", exception);
                }
                return;
            }
            case 1: {
                // The callback comes from the argument's s field; when it is null nothing is
                // registered and the typeface is dropped.
                x.b_2 callback = (x.b_2) ((j1.c_2) this.argument).s;
                if (callback != null)
                {
                    callback.i((Typeface) this.target);
                }
                return;
            }
            case 2: {
                ((D.g_2) this.argument).a(this.target);
                return;
            }
            case 3: {
                // Logs the spec's id first, then passes the spec to the target's scheduler.
                z_2.e().a(D1.a_2.e, "Scheduling work " + ((m_2) this.argument).a);
                ((D1.a_2) this.target).a.c((m_2) this.argument);
                return;
            }
            case 4: {
                w_2 listener = ((D2.d) this.target).b;
                K1.c_2 request = (K1.c_2) this.argument;
                ArrayList<String> moduleNames = (ArrayList) request.x;
                ArrayList languages = D2.d.g((ArrayList) request.y);
                // Builds a fixed state bundle with session 0, status 5, error code 0 and zero byte
                // counts. Module names and languages are added only when non-empty, each copied
                // into a new list, before the bundle is converted and sent to the listener.
                Bundle bundle = new Bundle();
                bundle.putInt("session_id", 0);
                bundle.putInt("status", 5);
                bundle.putInt("error_code", 0);
                if (!moduleNames.isEmpty())
                    bundle.putStringArrayList("module_names", new ArrayList<>(moduleNames));
                if (!languages.isEmpty())
                    bundle.putStringArrayList("languages", new ArrayList<>(languages));
                bundle.putLong("total_bytes_to_download", 0L);
                bundle.putLong("bytes_downloaded", 0L);
                listener.f(D2.c_2.c(bundle));
                return;
            }
            case 5: {
                G2.a_2 owner = (G2.a_2) this.argument;
                C1.b_2 first = owner.f;
                D2.c_2 state = (D2.c_2) this.target;
                // The same state object goes to both of the owner's receivers, first f and then g.
                first.X(state);
                owner.g.X(state);
                return;
            }
            case 6: {
                // Looks the spec up by its string id; a missing spec, or one whose c() is false,
                // ends the action without changes.
                m_2 spec = ((J1.a_2) this.target).s.g.c((String) this.argument);
                if (spec == null || !spec.c())
                {
                    return;
                }

                // Holding the target's y lock keeps the B and C maps in step. Both use the same
                // key from X1.a_2.k(spec): B stores the spec and C stores the job just created for
                // it.
                synchronized (((J1.a_2) this.target).y)
                {
                    ((J1.a_2) this.target).B.put(X1.a_2.k(spec), spec);
                    final U_2 job = G1.q_2.a(((J1.a_2) this.target).D, spec, (q_2) ((J1.a_2) this.target).x.y, ((J1.a_2) this.target));
                    ((J1.a_2) this.target).C.put(X1.a_2.k(spec), job);
                }
                return;
            }
            case 7: {
                runAndRelease();
                return;
            }
            case 8: {
                l_2 callbacks = (l_2) this.target;
                // The connection is found by callbacks.b; if none is registered, the result is
                // dropped entirely.
                R1.j_2 connection = (R1.j_2) callbacks.f.F.get(callbacks.b);
                if (connection != null) {
                    P1.a_2 result = (P1.a_2) this.argument;
                    // A result code of 0 is treated as success and marks the callbacks as
                    // connected before the client is used.
                    if (result.x == 0) {
                        callbacks.e = true;
                        Q1.a_2 client = callbacks.a;
                        // A client for which k() is true receives the stored accessor and
                        // callbacks.d, but only if an accessor is present. Otherwise j is called
                        // with null and the client's own g() value.
                        if (client.k()) {
                            if (callbacks.e) {
                                S1.d accessor = callbacks.c;
                                if (accessor != null) {
                                    client.j(accessor, callbacks.d);
                                }
                            }
                        } else {
                            try {
                                client.j(null, client.g());
                            } catch (SecurityException salido){
                                Log.e("GoogleApiManager", "Failed to get service from broker. ", salido);
                                client.i("Failed to get service from broker.");
                                connection.o(new P1.a_2(10), null);
                            }
                        }
                    } else {
                        // Any non-zero result is passed to the connection unchanged.
                        connection.o(result, null);
                    }
                }
                return;
            }
            case 9: {
                // Acts only if the view still has focus when this runs. The size check keeps focus
                // off the first row when the list is empty.
                if (((View) this.argument).hasFocus())
                {
                    ((ListFocusListener) this.target).activity.firstTable.setFocusable(true);
                    if (ListPageActivity.firstItems.size() > 0)
                    {
                        ((ListFocusListener) this.target).activity.firstRows[0].requestFocus();
                    }
                }
                return;
            }
            case 10: {
                if (((View) this.argument).hasFocus())
                {
                    ((ListFocusListener) this.target).activity.secondTable.setFocusable(true);
                    if (ListPageActivity.secondItems.size() > 0)
                    {
                        ((ListFocusListener) this.target).activity.secondRows[0].requestFocus();
                    }
                }
                return;
            }
            case 11: {
                if (((View) this.argument).hasFocus())
                {
                    // Cases 11 and 12 run identical code: make the static item table focusable,
                    // then focus its first row if the listener has any items.
                    ConfigPageDialog.itemTable.setFocusable(true);

                    if (((ConfigFocusListener) this.target).items.length > 0)
                    {
                        ConfigPageDialog.itemRows[0].requestFocus();
                    }
                }
                return;
            }
            case 12: {
                if (((View) this.argument).hasFocus())
                {
                    ConfigPageDialog.itemTable.setFocusable(true);

                    if (((ConfigFocusListener) this.target).items.length > 0)
                    {
                        ConfigPageDialog.itemRows[0].requestFocus();
                    }
                }
                return;
            }
            case 13: {
                final View view = (View) this.argument;
                if (view.hasFocus())
                {
                    // Shows the keyboard implicitly for the focused view.
                    InputMethodManager imm = (InputMethodManager) ((FormFocusListener) this.target).activity.context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
                }
                return;
            }
            case 14: {
                if (((View) this.argument).hasFocus())
                {
                    ((FormFocusListener) this.target).activity.itemTable.setFocusable(true);
                    if (((FormFocusListener) this.target).activity.items.size() > 0)
                    {
                        ((FormFocusListener) this.target).activity.itemRows[0].requestFocus();
                    }
                }
                return;
            }
            case 15: {
                final View view = (View) this.argument;
                // Cases 15 and 16 toggle the keyboard by focus. On focus loss the keyboard is
                // hidden using the window token of whatever view the activity now has focused; on
                // focus gain it is shown for this view.
                if (!view.hasFocus())
                {
                    InputMethodManager imm = (InputMethodManager) ((FormFocusListener) this.target).activity.context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(((FormFocusListener) this.target).activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                else
                {
                    InputMethodManager imm = (InputMethodManager) ((FormFocusListener) this.target).activity.context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
                }
                return;
            }
            case 16: {
                final View view = (View) this.argument;
                if (!view.hasFocus())
                {
                    InputMethodManager imm = (InputMethodManager) ((InputActivity) ((InputFocusListener) this.target).activity).context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(((InputActivity) ((InputFocusListener) this.target).activity).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                else
                {
                    InputMethodManager imm = (InputMethodManager) ((InputActivity) ((InputFocusListener) this.target).activity).context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
                }
                return;
            }
            case 17: {
                // The input field is made focusable, including in touch mode, before focus is
                // requested, so the request can take effect.
                if (((View) this.argument).hasFocus())
                {
                    ((FocusListener) this.target).activity.inputField.setFocusable(true);
                    ((FocusListener) this.target).activity.inputField.setFocusableInTouchMode(true);
                    ((FocusListener) this.target).activity.inputField.requestFocus();
                }
                return;
            }
            case 18: {
                if (((View) this.argument).hasFocus())
                {
                    ((FocusListener) this.target).activity.itemTable.setFocusable(true);
                    if (((FocusListener) this.target).activity.items.size() > 0)
                    {
                        ((FocusListener) this.target).activity.itemRows[0].requestFocus();
                    }
                }
                return;
            }
            case 19: {
                // On focus loss every client row is reset to the plain background and focus moves
                // to the shared focusView. On focus gain the first row view is focused, provided
                // there are items and that view exists.
                if (!((View) this.argument).hasFocus())
                {
                    for (index = 0; index < ((ClientRowFocusListener) this.target).client.tableRows.length; index++)
                    {
                        ((ClientRowFocusListener) this.target).client.tableRows[index].setBackgroundColor(Color.parseColor("#fcfcfc"));
                    }
                    eXportitClient.focusView.requestFocus();
                }
                else
                {
                    if (((ClientRowFocusListener) this.target).client.items.size() > 0)
                    {
                        if (((ClientRowFocusListener) this.target).client.rowViews[0] != null)
                        {
                            ((ClientRowFocusListener) this.target).client.rowViews[0].requestFocus();
                        }
                    }
                }
                return;
            }
            case 20: {
                // Same as case 19, but on focus gain the first row is also given the highlight
                // color. That happens whenever items exist, even if its row view is null.
                if (!((View) this.argument).hasFocus())
                {
                    TableLayout li = eXportitClient.itemTable;
                    for (index = 0; index < ((ClientTableFocusListener) this.target).rows.length; index++)
                    {
                        ((ClientTableFocusListener) this.target).rows[index].setBackgroundColor(Color.parseColor("#fcfcfc"));
                    }
                    eXportitClient.focusView.requestFocus();
                }
                else
                {
                    TableLayout li = eXportitClient.itemTable;
                    if (((ClientTableFocusListener) this.target).items.size() > 0)
                    {
                        if (((ClientTableFocusListener) this.target).rowViews[0] != null)
                        {
                            ((ClientTableFocusListener) this.target).rowViews[0].requestFocus();
                        }
                        ((ClientTableFocusListener) this.target).rows[0].setBackgroundColor(Color.parseColor("#e0ffe0"));
                    }
                }
                return;
            }
            case 21: {
                deliverResult();
                return;
            }
            case 22: {
                reportFailure();
                return;
            }
            case 23: {
                reportSuccess();
                return;
            }
            case 24: {
                i.i_2 presenter = (i.i_2) this.target;

                // Walks from the presenter through its menu callback to the ActionMenuView wrapper
                // to check the inner presenter's popup. The loop body runs only when that popup is
                // absent or not showing.
                h.j_2 menu = presenter.y;
                if (menu != null)
                {
                    R1.g_2 callback = menu.e;
                    if (callback != null)
                    {
                        Object menuView = callback.s;
                        K0_2 wrapper = ((ActionMenuView) menuView).P;
                        if (wrapper != null)
                        {
                            i.i_2 innerPresenter = wrapper.a.s.O;
                            o_2 innerPopup;
                            if (innerPresenter == null || (innerPopup = innerPresenter.N) == null || !innerPopup.b())
                            {
                                for (Object item : wrapper.a.f0.a)
                                {
                                    item.getClass();
                                    throw new ClassCastException();
                                }
                            }
                        }
                    }
                }

                View view = presenter.C;
                // The popup is shown only while the anchor view is attached to a window. It is
                // opened at offset 0,0 when not already showing and when its e is set. presenter.N
                // records the popup in both of these cases.
                if (view != null && view.getWindowToken() != null)
                {
                    i.f_2 popup = (i.f_2) this.argument;
                    if (!popup.b())
                    {
                        if (popup.e != null)
                        {
                            popup.d(0, 0, false, false);
                            presenter.N = popup;
                        }
                    }
                    else
                    {
                        presenter.N = popup;
                    }
                }

                // The pending reference is cleared on every path, whether or not a popup was
                // shown.
                presenter.P = null;

                return;
            }
            case 25: {
                ((u3.f_2) this.target).z((K_2) this.argument);
                return;
            }
            case 26: {
                ((u3.f_2) this.argument).z((v3.c_2) this.target);
                return;
            }
            default: {
                // Runs queued tasks; after 16 in a row the rest is handed back to the underlying dispatcher
                z3.i_2 dispatcher;
                do
                {
                    try
                    {
                        ((Runnable) this.argument).run();
                    }
                    catch (Throwable t)
                    {
                        // A failing task is reported through u_2.i and does not stop the loop, so
                        // later queued tasks still run.
                        u_2.i(e3.j_2.s, t);
                    }

                    dispatcher = (z3.i_2) this.target;
                    // The dispatcher supplies the next task; null means the queue is empty and the
                    // batch ends.
                    Runnable next = dispatcher.l();
                    if (next == null)
                    {
                        return;
                    }
                    this.argument = next;
                }
                while (++index < 16);

                // After 16 tasks this runnable is handed back through inner.g with the next task
                // already in argument. For example, with 20 tasks queued, 16 run here and the 17th
                // is waiting in argument when g is called.
                B3.l_2 inner = dispatcher.y;
                inner.g(dispatcher, this);
                return;
            }
        }
    }

    /**
     * Stores x as argument and y as target, the reverse of the three-argument constructor; the
     * boolean is not used.
     */
    public k_2(Object x, Object y, int kind, boolean dec) {
        this.kind = kind;
        this.argument = x;
        this.target = y;
    }

    /**
     * Stores x as target and y as argument.
     */
    public k_2(Object x, Object y, int kind) {
        this.kind = kind;
        this.target = x;
        this.argument = y;
    }

    /**
     * Runs the target, then always calls c() on the argument while holding its z lock, even if the
     * target throws.
     */
    private final void runAndRelease() {
        try {
            ((Runnable)this.target).run();
        } finally {
            synchronized (((L1.i_2) this.argument).z) {
                ((L1.i_2)this.argument).c();
            }
        }
    }

    /**
     * Under the target's b lock, hands the task result to the listener held in d.
     */
    private final void deliverResult() {
        synchronized (((e2.d)this.target).b) {
            ((K1.e_2) ((e2.d)this.target).d).B((e2.e_2) this.argument);
            return;
        }
    }

    /**
     * Under the same lock, takes the failed task's exception, passes it to n_2.b, then reports it
     * to the listener's failure method a.
     */
    private final void reportFailure() {
        synchronized (((e2.d)this.target).b) {
            TaskResultListener listener = (TaskResultListener) ((e2.d)this.target).d;
            Exception exception = ((e2.e_2) this.argument).a();
            n_2.b(exception);
            listener.a(exception);
            return;
        }
    }

    /**
     * Under the same lock, passes the task's result value to the listener's success method b.
     */
    private final void reportSuccess() {
        synchronized (((e2.d)this.target).b) {
            ((TaskResultListener)((e2.d)this.target).d).b(((e2.e_2)this.argument).b());
            return;
        }
    }
}
