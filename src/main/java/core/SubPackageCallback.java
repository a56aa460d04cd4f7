/*
 * Wraps another progress callback for one subpackage, passing failure and progress straight
 * through. A non-empty success path is forwarded unchanged. An empty one makes this callback look
 * for the file itself under the owner's packageRoot and subDir, then report that path or a
 * failure.
 */
package core;

import android.text.TextUtils;

import RenroNia.GameStateWrapper;
import RenroNia.PathJoiner;
import global.runtime.GameStateSource;
import impl.SubpackageResolver;

import java.io.File;

/**
	A callback proxy used to handle subpackage installation callback.
	
	
*/
public final class SubPackageCallback implements GameStateSource.SubpackageCallback{
	public final GameStateSource.SubpackageCallback delegate;
	public final String fileName;
	public final SubpackageResolver owner;
	
	public SubPackageCallback(final SubpackageResolver owner, final GameStateSource.SubpackageCallback delegate, final String fileName){
		this.owner=owner;
		this.delegate=delegate;
		this.fileName=fileName;
	}
	
	@Override
	public final void failure(String reason){
		delegate.failure(reason);
	}
	@Override
	public final void success(String path){
		if(TextUtils.isEmpty(path)){
			File subpackageFile=null;
			GameStateWrapper info=owner.owner;
			String name=fileName;
			if(!TextUtils.isEmpty(info.runningGameId)){
				File packagesDir=info.pathProvider.packagesDir;
				File dir=new File(packagesDir,info.runningGameId);
				File[] childs=null;
				File firstDir=null;
				if(dir.isDirectory()){
					childs=dir.listFiles();
				}else{
					childs=null;
				}
				if(childs!=null){
					// listFiles gives no fixed order, so the first child directory found depends
					// on the file system. The file expected inside it is named by PathJoiner.join
					// from fileName and ".sp".
					for(File child:childs){
						if(child.isDirectory()){
							firstDir=child;
							break;
						}
					}
				}else{
					firstDir=null;
				}
				if(firstDir!=null){
					subpackageFile=new File(firstDir,PathJoiner.join(name,".sp"));
				}else{
					subpackageFile=null;
				}
			}else{
				subpackageFile=null;
			}
			// An empty subDir, no child directory or a missing file all end in failure.
			if(subpackageFile!=null&&subpackageFile.exists()){
				delegate.success(subpackageFile.getAbsolutePath());
			}else{
				delegate.failure("subpackage file is not exist");
			}
		}else{
			delegate.success(path);
		}
	}
	@Override
	public final void progress(long count,long sum){
		delegate.progress(count,sum);
	}
}
