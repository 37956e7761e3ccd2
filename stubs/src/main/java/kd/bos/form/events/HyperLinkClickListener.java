/* Stand-in for the host platform's HyperLinkClickListener: told of link clicks. */
package kd.bos.form.events;

public interface HyperLinkClickListener {
    void hyperLinkClick(HyperLinkClickEvent event);
}
