/*
 * Callback with one method that receives the position of a clicked item.
 */
package fenmetor.apps.mapcel.adapters;

public interface IViewHolderClick {
    public void onClick(int position);
}
