/*
 * Generic listener that receives a non-null state value each time onStateChanged is called.
 */
package app.weather;

import androidx.annotation.NonNull;

public interface AssetPackStateCallback<StateT> 
{

  void onStateChanged(@NonNull StateT specificTransition);
}
