/*
 * Callback that receives the index of a clicked item.
 */
package messenger.messenger.messenger.free.Listeners;

public interface OnItemClickListener {
    void onItemClicked(int position);
}
