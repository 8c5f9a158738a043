package cn.valmevex.mydoctor.cloud;

import com.c.a.d.q;

/**
 * One step of a cloud-drive path: the name looked up or created, the item found under that name
 * and the folder it was found in. The application keeps the resolved steps so a path is walked
 * only once.
 */
public class SessionKey {

    // 文件或文件夹名称
    public String name;

    // 找到或创建的云端条目
    public q file;

    // 条目所在的父文件夹
    public q parent;
}
