package com.zenvotra.common.bean;

import com.zenvotra.common.http.model.HomeFunctions;
import com.zenvotra.common.http.model.HomeInfos;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 首页缓存：全部功能模块、置顶功能和首页信息，按账号类型存为文件
 * <p>
 * The pinned (top) functions are the same objects as the entries of the module list, so the
 * hasTop flag set on one shows in the other, also after the cache is read back from its file.
 * The module with code "0" is the "all functions" cell: it is never pinned and always comes
 * last on the home grid.
 */
public class HomeCache implements Serializable {

    /**
     * 置顶区功能个数
     */
    private static final int TOP_FUNCTION_SIZE = 7;
    private static final String CODE_MORE = "0";

    /**
     * 功能模块的摘要（版本）
     */
    private String modulesDigest = "";
    private List<HomeFunctions.HomeFunction> modules = new ArrayList<>();
    private List<HomeFunctions.HomeFunction> topHomeFunctions = new ArrayList<>();
    private HomeInfos homeInfos;

    /**
     * 保存服务器返回的全部功能；原置顶的功能仍存在时保持置顶，没有置顶时取服务器标为置顶（hasTop）的前7个
     */
    public void setAllHomeFunctions(HomeFunctions homeFunctions) {
        modulesDigest = homeFunctions.getVersion();
        modules = homeFunctions.getModules() == null ? new ArrayList<HomeFunctions.HomeFunction>()
                : homeFunctions.getModules();
        List<HomeFunctions.HomeFunction> oldTop = topHomeFunctions;
        topHomeFunctions = new ArrayList<>();
        for (HomeFunctions.HomeFunction old : oldTop) {
            int index = modules.indexOf(old);
            if (index >= 0 && topHomeFunctions.size() < TOP_FUNCTION_SIZE) {
                topHomeFunctions.add(modules.get(index));
            }
        }
        if (topHomeFunctions.isEmpty()) {
            for (HomeFunctions.HomeFunction function : modules) {
                if (topHomeFunctions.size() >= TOP_FUNCTION_SIZE) {
                    break;
                }
                if (function.isHasTop() && !CODE_MORE.equalsIgnoreCase(function.getCode())) {
                    topHomeFunctions.add(function);
                }
            }
        }
        for (HomeFunctions.HomeFunction function : modules) {
            function.setHasTop(topHomeFunctions.contains(function));
        }
    }

    /**
     * 功能模块摘要，请求时带上，未变化时服务器不返回模块
     */
    public String getFucntionVersion() {
        return modulesDigest;
    }

    /**
     * 全部功能模块
     */
    public List<HomeFunctions.HomeFunction> getModules() {
        return modules;
    }

    /**
     * 置顶功能
     */
    public List<HomeFunctions.HomeFunction> getTopHomeFunctions() {
        return topHomeFunctions;
    }

    /**
     * 设置置顶功能（功能管理中编辑后保存）
     */
    public void setTopHomeFunctions(List<HomeFunctions.HomeFunction> topHomeFunctions) {
        this.topHomeFunctions = topHomeFunctions;
    }

    /**
     * 首页显示的功能：置顶功能加上"全部"（code "0"）
     */
    public List<HomeFunctions.HomeFunction> getMainHomeFunctions() {
        List<HomeFunctions.HomeFunction> mainFunctions = new ArrayList<>(topHomeFunctions);
        for (HomeFunctions.HomeFunction function : modules) {
            if (CODE_MORE.equalsIgnoreCase(function.getCode())) {
                mainFunctions.add(function);
                break;
            }
        }
        return mainFunctions;
    }

    public HomeInfos getHomeInfos() {
        return homeInfos;
    }

    public void setHomeInfos(HomeInfos homeInfos) {
        this.homeInfos = homeInfos;
    }
}
